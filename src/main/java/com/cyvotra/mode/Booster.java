/*
 * Holds one float, Value; the shipped tables give the Mid booster -2.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 音调增益
 */
public class Booster implements Serializable {
    private static final long serialVersionUID = 1L;

    public float Value;
}
