/*
 * Has the same shape as Module's header: a spare short, a byte Index and a spare byte.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 预设
 */
public class Preset implements Serializable {
    private static final long serialVersionUID = 1L;

    public short Unuse1;
    public byte Index;
    public byte Unuse2;
}
