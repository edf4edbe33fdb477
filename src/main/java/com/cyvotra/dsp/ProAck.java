/*
 * Holds a single public int, Err, and nothing else.
 */
package com.cyvotra.dsp;

/**
 * 应答
 */
public class ProAck {
    public int Err;
}
