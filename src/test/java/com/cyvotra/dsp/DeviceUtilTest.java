/*
 * Builds a DevMess from the shipped module and parameter tables and checks sample defaults: six
 * output gains and delays, three boosters, and ten EQ bands on Out5 whose last band has Fc 16000,
 * Q 1.41 and module index 85, plus filter, delay-mode and channel-mode values.
 */
package com.cyvotra.dsp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceUtilTest {

    @Test
    public void theShippedTablesGiveSixOutputsWithTheirDefaults() throws Exception {
        DevMess dm = SerializeUtilTest.defaults();
        assertEquals(6, dm.ChGainList.size());
        assertEquals(6, dm.DelayList.size());
        assertEquals(3, dm.BoosterList.size());
        assertEquals(0f, dm.GainList.get("Main").Gain.Value, 0);
        assertEquals(10, dm.PeqList.get("Out5").length);
        assertEquals(16000, dm.PeqList.get("Out5")[9].Peq.Fc);
        assertEquals(1.41f, dm.PeqList.get("Out5")[9].Peq.Q, 0);
        assertEquals(85, dm.PeqList.get("Out5")[9].Module.Index);
        assertEquals(20000, dm.LpList.get("Out2").Hlpf.Fc);
        assertEquals(1, dm.HpList.get("Out2").Hlpf.Bypass);
        assertEquals(56, dm.DelayMode.DelayMode.PX);
        assertEquals(109, dm.DelayMode.DelayMode.PY);
        assertEquals(25, dm.DelayMode.Module.Index);
        assertEquals(4, dm.ChModeList.get("Out4").ChMode.Chn);
    }
}
