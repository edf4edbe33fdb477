/*
 * Pairs a Module header with one Hlpf; DevMess uses it for both the high-pass and low-pass maps.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.Hlpf;
import com.cyvotra.mode.Module;

import java.io.Serializable;

/**
 * 高低通滤波模块
 */
public class ProHlpf implements Serializable {
    private static final long serialVersionUID = 1L;

    public Module Module = new Module();
    public Hlpf Hlpf = new Hlpf();
}
