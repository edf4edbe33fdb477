/*
 * Pairs a Module header with a Booster value; it is serializable, so FacPreset maps can keep it.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Booster;
import com.cyvotra.mode.Module;

import java.io.Serializable;

/**
 * 音调模块
 */
public class ProBooster implements Serializable {
    private static final long serialVersionUID = 1L;

    public Module Module = new Module();
    public Booster Booster = new Booster();
}
