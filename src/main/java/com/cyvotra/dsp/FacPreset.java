/*
 * A serializable snapshot of the preset settings: the same module maps as DevMess, plus the boot
 * preset and the delay and input modes. Unlike DevMess it has no device info, online flag, preset
 * names or input config, and its maps start null.
 */
package com.cyvotra.dsp;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 预设文件: the settings that a preset file keeps.
 */
public class FacPreset implements Serializable {
    private static final long serialVersionUID = 1L;

    public int BootPreset;
    public HashMap<String, ProGain> GainList;
    public HashMap<String, ProGain> ChGainList;
    public HashMap<String, ProBooster> BoosterList;
    public HashMap<String, ProChMode> ChModeList;
    public HashMap<String, ProDelay> DelayList;
    public HashMap<String, ProHlpf> HpList;
    public HashMap<String, ProHlpf> LpList;
    public HashMap<String, ProPeq[]> PeqList;
    public ProDelayMode DelayMode;
    public ProInputMode InputMode;
}
