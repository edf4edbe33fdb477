/*
 * Four byte fields: Chn, Site, Side and Speaker. The tables give Out4 Chn 4.
 */
package com.cyvotra.mode;

import java.io.Serializable;

/**
 * 通道模式
 */
public class ChMode implements Serializable {
    private static final long serialVersionUID = 1L;

    public byte Chn;
    public byte Site;
    public byte Side;
    public byte Speaker;
}
