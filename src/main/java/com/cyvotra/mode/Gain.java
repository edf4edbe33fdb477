/*
 * A gain setting made of a float Value, the Mute and Phase bytes and two spare bytes.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 增益
 */
public class Gain implements Serializable {
    private static final long serialVersionUID = 1L;

    public float Value;
    public byte Mute;
    public byte Phase;
    public byte Unuse1;
    public byte Unuse2;

    /**
     * Copies every field into a new instance, so later edits to the copy never reach this object.
     */
    public Gain Clone() {
        Gain tmp = new Gain();
        tmp.Value = this.Value;
        tmp.Mute = this.Mute;
        tmp.Phase = this.Phase;
        tmp.Unuse1 = this.Unuse1;
        tmp.Unuse2 = this.Unuse2;
        return tmp;
    }
}
