/*
 * Pairs a Module header with the DelayMode setting; it is serializable, so FacPreset can keep it.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.DelayMode;
import com.cyvotra.mode.Module;

import java.io.Serializable;

/**
 * 延时模式模块
 */
public class ProDelayMode implements Serializable {
    private static final long serialVersionUID = 1L;

    public Module Module = new Module();
    public DelayMode DelayMode = new DelayMode();
}
