package com.cyvotra.dsp;

import com.cyvotra.mode.Delay;

/**
 * 所有通道延时: preset index, count, then the delays.
 */
public class ProDelays {
    public byte PresetId;
    public byte Count;
    public byte Unused1;
    public byte Unused2;
    public Delay[] DelayList;
}
