/*
 * Pairs a Module header with one Peq band; DevMess keeps an array of these per channel.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Peq;
import com.cyvotra.mode.Module;

import java.io.Serializable;

/**
 * EQ模块
 */
public class ProPeq implements Serializable {
    private static final long serialVersionUID = 1L;

    public Module Module = new Module();
    public Peq Peq = new Peq();
}
