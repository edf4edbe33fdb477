package com.cyvotra.dsp;

/**
 * 预设序号和名称
 */
public class ProPresetSave {
    public int Index;
    public char[] bufName;

    /**
     * The name up to its first '\0'.
     */
    public String GetName() {
        String name = new String(bufName);
        int end = name.indexOf('\0');
        return end < 0 ? name : name.substring(0, end);
    }
}
