/*
 * Pairs a Module header with one Gain; it is serializable for storage in FacPreset maps.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Gain;
import com.cyvotra.mode.Module;

import java.io.Serializable;

/**
 * 增益模块
 */
public class ProGain implements Serializable {
    private static final long serialVersionUID = 1L;

    public Module Module = new Module();
    public Gain Gain = new Gain();
}
