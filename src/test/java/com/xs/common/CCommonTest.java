/*
 * Loads the shipped tables into CsysMess and a fresh DevMess before each test. It clears the
 * static CCommon.LinkList so pairs do not carry over between tests. The tests check that CopyChn
 * copies a channel without sharing objects and that setChData queues a channel's frames. They also
 * check that SendLink copies a change only within a "A_B" pair, in both directions, and that
 * ReadPreset queues frames tagged with the preset while leaving the module ids at 0.
 */
package com.xs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.cyvotra.dsp.CsysMess;
import com.cyvotra.dsp.DevMess;
import com.cyvotra.dsp.DeviceUtil;
import com.xs.table.Common;

import org.junit.Before;
import org.junit.Test;

import java.io.FileInputStream;
import java.util.Queue;

public class CCommonTest {
    DevMess dm;

    @Before
    public void tables() throws Exception {
        CsysMess.ModuleTable = Common.readXmlToTable(new FileInputStream("src/main/assets/mid_61701.xml"));
        dm = DeviceUtil.InitiDevMess(CsysMess.ModuleTable,
                Common.readXmlToTable(new FileInputStream("src/main/assets/par_61701.xml")));
        CsysMess.Dm = dm;
        CCommon.LinkList.clear();
    }

    @Test
    public void copyChnCopiesWithoutSharingAndSetChDataWritesThePair() {
        dm.ChGainList.get("Out0").Gain.Value = -4;
        dm.HpList.get("Out0").Hlpf.Fc = 80;
        dm.PeqList.get("Out0")[9].Peq.Gain = 3;
        CCommon.CopyChn(dm, "Out0", "Out1");
        // Changing the source after the copy must not reach the target, which proves the bands
        // were cloned.
        dm.PeqList.get("Out0")[9].Peq.Gain = 7;
        assertEquals(-4f, dm.ChGainList.get("Out1").Gain.Value, 0);
        assertEquals(80, dm.HpList.get("Out1").Hlpf.Fc);
        assertEquals(3f, dm.PeqList.get("Out1")[9].Peq.Gain, 0);
        assertNotSame(dm.LpList.get("Out0").Hlpf, dm.LpList.get("Out1").Hlpf);

        Queue<byte[]> q = CCommon.setChData(dm, "Out1");
        assertEquals(4, q.size());
        // Three function-6 frames carry module indices 2, 8 and 14 at byte 8; the EQ frame follows
        // last.
        int[][] funAndIndex = { { 6, 2 }, { 6, 8 }, { 6, 14 } };
        for (int[] fi : funAndIndex) {
            byte[] f = q.poll();
            assertEquals(fi[0], f[4]);
            assertEquals(fi[1], f[8]);
        }
        byte[] eq = q.poll();
        assertEquals(15, eq[4]);
        // Bytes 8, 9 and 10 are the preset index, channel 1 and a count of 10, in ProChnPeq order.
        assertEquals(1, eq[9]);
        assertEquals(10, eq[10]);
        // 176 bytes: 12 for frame header and checksum, a 4-byte head and ten 16-byte bands.
        assertEquals(12 + 4 + 160, eq.length);
    }

    @Test
    public void sendLinkCopiesOnlyToAPair() {
        dm.ChGainList.get("Out2").Gain.Value = 2;
        dm.PeqList.get("Out2")[0].Peq.Q = 9;
        // No pair is listed yet, so Out3 must keep its 0.
        CCommon.SendLink(dm, "Gain", "Out2", 0);
        assertEquals(0f, dm.ChGainList.get("Out3").Gain.Value, 0);

        CCommon.LinkList.add("Out2_Out3");
        CCommon.SendLink(dm, "Gain", "Out3", 0);
        // The pair works in either direction: Out3's 0 overwrote Out2's 2.
        assertEquals(0f, dm.ChGainList.get("Out2").Gain.Value, 0);
        dm.ChGainList.get("Out2").Gain.Value = 2;
        CCommon.SendLink(dm, "Gain", "Out2", 0);
        CCommon.SendLink(dm, "Eq", "Out2", 0);
        assertEquals(2f, dm.ChGainList.get("Out3").Gain.Value, 0);
        assertEquals(9f, dm.PeqList.get("Out3")[0].Peq.Q, 0);
        // Out1 is not in the pair, so it stays untouched.
        assertEquals(0f, dm.ChGainList.get("Out1").Gain.Value, 0);

        // Listed first, so Out1 must still find Out0_Out1 and not be matched against Out10_Out11.
        CCommon.LinkList.add(0, "Out10_Out11"); // a pair whose names start with Out1
        CCommon.LinkList.add("Out0_Out1");
        dm.ChGainList.get("Out1").Gain.Value = -6;
        CCommon.SendLink(dm, "Gain", "Out1", 0);
        assertEquals(-6f, dm.ChGainList.get("Out0").Gain.Value, 0);
    }

    @Test
    public void readPresetTagsItsFramesAndLeavesTheModulesAtZero() {
        Queue<byte[]> q = CCommon.ReadPreset(dm, (byte) 4);
        // 27 frames: one delays frame, four groups of six channel frames, one delay-mode frame and
        // the call frame.
        assertEquals(1 + 6 + 6 + 6 + 6 + 1 + 1, q.size());
        byte[] delays = q.poll();
        assertEquals(20, delays[4]);
        assertEquals(4, delays[8]);
        for (int i = 0; i < 24; i++) {
            byte[] f = q.poll();
            // The first six frames carry the preset at byte 8; the next eighteen carry it at byte
            // 10, after the two-byte module index.
            assertEquals(i < 6 ? 14 : 5, f[4]);
            assertEquals(4, f[i < 6 ? 8 : 10]);
        }
        byte[] mode = q.poll();
        // The delay-mode frame carries module index 25 at byte 8 and preset 4 at byte 10.
        assertEquals(25, mode[8]);
        assertEquals(4, mode[10]);
        byte[] call = q.poll();
        assertEquals(11, call[4]);
        assertEquals(4, call[8]);
        // After queuing, every module header is back to preset id 0, the working settings.
        assertEquals(0, dm.ChGainList.get("Out5").Module.PresetId);
        assertEquals(0, dm.DelayMode.Module.PresetId);
        assertEquals(0, dm.PeqList.get("Out5")[9].Module.PresetId);
    }
}
