/*
 * Two plain ints, Index and Mode; unlike the Pro module classes it has no Module header.
 */
package com.cyvotra.dsp;

/**
 * 输入信号配置
 */
public class ProInputConfig {
    public int Index;
    public int Mode;
}
