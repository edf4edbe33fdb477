/*
 * Pairs a Module header with a ChMode setting; it is serializable, so FacPreset maps can store it.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.ChMode;
import com.cyvotra.mode.Module;

import java.io.Serializable;

/**
 * 通道模式模块
 */
public class ProChMode implements Serializable {
    private static final long serialVersionUID = 1L;

    public Module Module = new Module();
    public ChMode ChMode = new ChMode();
}
