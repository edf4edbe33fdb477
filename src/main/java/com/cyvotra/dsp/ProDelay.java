/*
 * Pairs a Module header with one Delay; it is serializable for storage in FacPreset maps.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Delay;
import com.cyvotra.mode.Module;

import java.io.Serializable;

/**
 * 延时模块
 */
public class ProDelay implements Serializable {
    private static final long serialVersionUID = 1L;

    public Module Module = new Module();
    public Delay Delay = new Delay();
}
