/*
 * A float Value, a Bypass byte and three spare bytes, eight bytes in all.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 延时
 */
public class Delay implements Serializable {
    private static final long serialVersionUID = 1L;

    public float Value;
    public byte Bypass;
    public byte Unuse1;
    public byte Unuse2;
    public byte Unuse3;
}
