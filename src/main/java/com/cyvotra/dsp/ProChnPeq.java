package com.cyvotra.dsp;

import com.cyvotra.mode.Peq;

/**
 * 通道所有EQ: preset index, channel number, band count, then the bands.
 */
public class ProChnPeq {
    public byte Pindex;
    public byte ChnId;
    public byte Count;
    public byte Unused2;
    public Peq[] EqList;
}
