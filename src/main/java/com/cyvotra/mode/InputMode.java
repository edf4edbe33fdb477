/*
 * Holds one int, Mode; ProInputMode adds the Module header in front of it.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 输入模式
 */
public class InputMode implements Serializable {
    private static final long serialVersionUID = 1L;

    public int Mode;
}
