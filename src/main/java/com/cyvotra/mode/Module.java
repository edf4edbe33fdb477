package com.cyvotra.mode;

import java.io.Serializable;

/**
 * The 4-byte block that opens a module's payload: module index, preset index and a spare byte.
 */
public class Module implements Serializable {
    private static final long serialVersionUID = 1L;

    public short Index;
    public byte PresetId;
    public byte Unuse2;
}
