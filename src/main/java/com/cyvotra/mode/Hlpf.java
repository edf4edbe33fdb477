/*
 * A filter setting made of an int Fc, the Type and Bypass bytes and two spare bytes.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 高低通滤波
 */
public class Hlpf implements Serializable {
    private static final long serialVersionUID = 1L;

    public int Fc;
    public byte Type;
    public byte Bypass;
    public byte Unuse1;
    public byte Unuse2;

    /**
     * Copies field by field into a new object; copying channels relies on this so they share no
     * filter.
     */
    public Hlpf Clone() {
        Hlpf tmp = new Hlpf();
        tmp.Fc = this.Fc;
        tmp.Type = this.Type;
        tmp.Bypass = this.Bypass;
        tmp.Unuse1 = this.Unuse1;
        tmp.Unuse2 = this.Unuse2;
        return tmp;
    }
}
