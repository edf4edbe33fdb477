/*
 * Pairs a Module header with an InputMode; it is serializable, so FacPreset can store it.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.InputMode;
import com.cyvotra.mode.Module;

import java.io.Serializable;

/**
 * 输入模式模块
 */
public class ProInputMode implements Serializable {
    private static final long serialVersionUID = 1L;

    public Module Module = new Module();
    public InputMode InMode = new InputMode();
}
