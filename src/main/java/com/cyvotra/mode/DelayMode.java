package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 延时模式: the mode and the sound field ball position.
 */
public class DelayMode implements Serializable {
    private static final long serialVersionUID = 1L;

    public int Mode;
    public short PX;
    public short PY;
}
