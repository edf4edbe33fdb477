/*
 * One EQ band: an int Fc, float Gain and Q, Type and Bypass bytes and two spare bytes, sixteen
 * bytes in all.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * EQ
 */
public class Peq implements Serializable {
    private static final long serialVersionUID = 1L;

    public int Fc;
    public float Gain;
    public float Q;
    public byte Type;
    public byte Bypass;
    public byte Unused1;
    public byte Unused2;

    /**
     * Returns a separate copy, so a band copied to another channel changes on its own afterwards.
     */
    public Peq Clone() {
        Peq tmp = new Peq();
        tmp.Fc = this.Fc;
        tmp.Gain = this.Gain;
        tmp.Q = this.Q;
        tmp.Type = this.Type;
        tmp.Bypass = this.Bypass;
        tmp.Unused1 = this.Unused1;
        tmp.Unused2 = this.Unused2;
        return tmp;
    }
}
