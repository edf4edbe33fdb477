/*
 * Passes frames through SerializeUtil's builders and its parsers. checkedLength reads the
 * little-endian word count at bytes 6 and 7 and requires the frame to be 12 bytes plus four per
 * word. It also checks that the four bytes after the payload match DataOpt.VerifyCheckSum. The
 * tests then check header bytes, payloads that read back unchanged, an empty broadcast frame, and
 * how one flag byte becomes per-preset flags.
 */
package com.cyvotra.dsp;

import static org.junit.Assert.assertEquals;

import com.xs.common.DataOpt;
import com.xs.table.Common;

import org.junit.Test;

import java.io.FileInputStream;
import java.util.Arrays;

public class SerializeUtilTest {

    /**
     * The tables are read from paths relative to the working directory, so tests must run from the
     * module root.
     */
    static DevMess defaults() throws Exception {
        return DeviceUtil.InitiDevMess(Common.readXmlToTable(new FileInputStream("src/main/assets/mid_61701.xml")),
                Common.readXmlToTable(new FileInputStream("src/main/assets/par_61701.xml")));
    }

    /** Length in words at 6..7 and a checksum that DataOpt verifies, as UDPClient checks them. */
    static short checkedLength(byte[] f) {
        // For example, f[6] = 3 and f[7] = 0 give 3 words, a 24-byte frame and a checksum in bytes
        // 20 to 23.
        short len = (short) ((f[6] & 0xff) | f[7] << 8);
        assertEquals(12 + len * 4, f.length);
        // The checksum field begins right after the payload, at byte 8 + len * 4.
        assertEquals(DataOpt.VerifyCheckSum(f, len), DataOpt.BackByteToInt(Arrays.copyOfRange(f, 8 + len * 4, 12 + len * 4), 0));
        return len;
    }

    @Test
    public void framesReadBackByTheirParsers() throws Exception {
        DevMess dm = defaults();
        dm.BaseMode.ProId = (short) 61701;
        ProGain gain = new ProGain();
        gain.Gain.Value = -12.5f;
        gain.Gain.Mute = 1;
        ProGain g2 = new ProGain();
        byte[] f = SerializeUtil.SeriGain(dm, gain, (short) 19);
        // Three words: the 4-byte Module header, then Gain's float and its four bytes.
        assertEquals(3, checkedLength(f));
        assertEquals(19, f[4]);
        // Bytes 2 and 3 hold ProId 61701, which is 0xF105, stored low byte first.
        assertEquals((byte) 0x05, f[2]);
        assertEquals((byte) 0xF1, f[3]);
        SerializeUtil.AnalGain(f, g2);
        assertEquals(-12.5f, g2.Gain.Value, 0);
        assertEquals(1, g2.Gain.Mute);
        dm.DevInf.Address = 7;
        byte[] in = SerializeUtil.SeriInputMode(dm, 0, (short) 6);
        assertEquals(2, checkedLength(in));
        // The device address set just before goes into byte 1.
        assertEquals(7, in[1]);
        // The preset number goes in as an int at byte 8, the first payload byte.
        assertEquals(5, DataOpt.BackByteToInt(SerializeUtil.SeriCallPreset(dm, 5, (short) 11), 8));

        ProHlpf hp = dm.HpList.get("Out1");
        hp.Hlpf.Fc = 1234;
        hp.Hlpf.Type = 5;
        ProHlpf hp2 = new ProHlpf();
        SerializeUtil.AnalHlp(SerializeUtil.SeriHlp(dm, hp, (short) 6), hp2);
        assertEquals(1234, hp2.Hlpf.Fc);
        assertEquals(5, hp2.Hlpf.Type);

        ProPeq eq = dm.PeqList.get("Out0")[3];
        eq.Peq.Gain = 4.5f;
        eq.Peq.Q = 2.2f;
        // Five words: the 4-byte Module header plus one 16-byte band.
        byte[] ef = SerializeUtil.SeriEq(dm, eq, (short) 6);
        assertEquals(5, checkedLength(ef));
        ProPeq eq2 = new ProPeq();
        // Bytes 12 to 27 are the band after the 8-byte frame header and the 4-byte Module header.
        SerializeUtil.AnalEq(Arrays.copyOfRange(ef, 12, 28), eq2);
        // Only Gain and Q were changed, so 250 is the table default for band 3 of Out0.
        assertEquals(250, eq2.Peq.Fc);
        assertEquals(4.5f, eq2.Peq.Gain, 0);
        assertEquals(2.2f, eq2.Peq.Q, 0);

        ProBooster bo = dm.BoosterList.get("Mid");
        ProBooster bo2 = new ProBooster();
        SerializeUtil.AnalBooster(SerializeUtil.SeriBooster(dm, bo, (short) 19), bo2);
        // The booster was not changed, so -2 comes from the Mid table default.
        assertEquals(-2f, bo2.Booster.Value, 0);

        ProDelayMode dmode = dm.DelayMode;
        // A negative value and one above 255 show that PX and PY travel as full signed 16-bit
        // values.
        dmode.DelayMode.PX = -7;
        dmode.DelayMode.PY = 300;
        ProDelayMode dmode2 = new ProDelayMode();
        SerializeUtil.AnalDelayMode(SerializeUtil.SeriDelayMode(dm, dmode, (short) 6), dmode2);
        assertEquals(-7, dmode2.DelayMode.PX);
        assertEquals(300, dmode2.DelayMode.PY);

        ProDelays all = new ProDelays();
        all.Count = 6;
        all.DelayList = new com.cyvotra.mode.Delay[6];
        for (int i = 0; i < 6; i++) {
            all.DelayList[i] = new com.cyvotra.mode.Delay();
            all.DelayList[i].Value = i + 0.25f;
        }
        byte[] df = SerializeUtil.SeriDelays(dm, all, (short) 21, true);
        // 13 words: a 4-byte head (PresetId, Count and two spare bytes) plus six 8-byte delays, 52
        // bytes.
        assertEquals(13, checkedLength(df));
        // AnalDelays writes into the DevMess maps, so index 5's 5.25 lands in Out5.
        SerializeUtil.AnalDelays(df, dm);
        assertEquals(5.25f, dm.DelayList.get("Out5").Delay.Value, 0);
        // With false only the 4-byte head is sent, one word.
        assertEquals(1, checkedLength(SerializeUtil.SeriDelays(dm, all, (short) 20, false)));
    }

    @Test
    public void emptyFramesCarryAZeroChecksum() {
        byte[] b = SerializeUtil.SeriBroadcast((short) 3);
        // An empty payload has length 0, and its checksum field must read 0.
        assertEquals(0, checkedLength(b));
        assertEquals((byte) 0xFF, b[2]);
        assertEquals(3, b[4]);
    }

    @Test
    public void presetFlagsGiveOneFlagAPreset() {
        DevMess dm = new DevMess();
        byte[] f = new byte[24];
        f[8] = 3; // boot preset
        // Bit n set means preset n is held, so 0b10010100 sets presets 2, 4 and 7.
        f[12] = (byte) 0b10010100; // presets 2, 4 and 7
        f[16] = 4; // current preset
        SerializeUtil.AnalPresetFlag(f, dm);
        assertEquals(3, dm.getBootPreset());
        assertEquals(4, dm.getCurrPreset());
        assertEquals(Arrays.asList((byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 0, (byte) 1),
                Arrays.asList(dm.PresetFlag));
        // Given 0, flag 7, which was set before, reads 0 again.
        SerializeUtil.JudgeBits(0, dm);
        assertEquals((byte) 0, (byte) dm.PresetFlag[7]);
    }
}
