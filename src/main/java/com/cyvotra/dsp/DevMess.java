/*
 * Holds what the app knows about one device: its info and base mode, an online flag, module
 * settings in maps keyed by channel name, the input and delay modes, preset flags and names, and
 * the boot and current preset numbers. Each module object carries a Module header. setPresetIndex
 * writes one preset id into every header at once, so frames built from these objects afterwards
 * address that preset.
 */
package com.cyvotra.dsp;

import com.cyvotra.mode.BaseMode;

import java.util.HashMap;

/**
 * 设备信息: the whole state of one device.
 */
public class DevMess {
    public ProDevInf DevInf = new ProDevInf();
    public BaseMode BaseMode = new BaseMode();
    public boolean Online = false;

    /**
     * GainList holds keys such as "Main", and ChGainList holds per-channel keys such as "Out0".
     */
    public HashMap<String, ProGain> GainList = new HashMap<String, ProGain>();
    public HashMap<String, ProGain> ChGainList = new HashMap<String, ProGain>();
    public HashMap<String, ProBooster> BoosterList = new HashMap<String, ProBooster>();
    public HashMap<String, ProChMode> ChModeList = new HashMap<String, ProChMode>();
    public HashMap<String, ProDelay> DelayList = new HashMap<String, ProDelay>();
    public HashMap<String, ProHlpf> HpList = new HashMap<String, ProHlpf>();
    public HashMap<String, ProHlpf> LpList = new HashMap<String, ProHlpf>();
    /**
     * Keeps one array of EQ bands per channel; the shipped tables give Out5 ten bands.
     */
    public HashMap<String, ProPeq[]> PeqList = new HashMap<String, ProPeq[]>();
    public ProInputMode InputMode = new ProInputMode();
    public ProDelayMode DelayMode = new ProDelayMode();
    public ProInputConfig InputConfig = new ProInputConfig();

    /**
     * One flag a preset, 1 when the device holds that preset.
     */
    public Byte[] PresetFlag = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Slots follow the same order as PresetFlag, and the entries start null.
     */
    public String[] PresetNames = new String[8];

    private int BootPreset;
    private int CurrPreset;

    public int getBootPreset() {
        return BootPreset;
    }

    public void setBootPreset(int value) {
        BootPreset = value;
    }

    public int getCurrPreset() {
        return CurrPreset;
    }

    public void setCurrPreset(int value) {
        CurrPreset = value;
    }

    /**
     * Tags every module with the preset that its frames address; 0 is the working settings.
     */
    public void setPresetIndex(byte index) {
        // Each loop changes the shared module objects in place, so the id stays until the next
        // call.
        for (ProGain md : GainList.values()) md.Module.PresetId = index;
        for (ProGain md : ChGainList.values()) md.Module.PresetId = index;
        for (ProBooster md : BoosterList.values()) md.Module.PresetId = index;
        for (ProChMode md : ChModeList.values()) md.Module.PresetId = index;
        for (ProDelay md : DelayList.values()) md.Module.PresetId = index;
        for (ProHlpf md : HpList.values()) md.Module.PresetId = index;
        for (ProHlpf md : LpList.values()) md.Module.PresetId = index;
        // Every band of every channel gets the id, not only the first band.
        for (ProPeq[] eqs : PeqList.values()) {
            for (ProPeq md : eqs) md.Module.PresetId = index;
        }
        // InputConfig has no Module header, so it keeps no preset id.
        InputMode.Module.PresetId = index;
        DelayMode.Module.PresetId = index;
    }
}
