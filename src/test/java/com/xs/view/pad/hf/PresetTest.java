/*
 * Robolectric tests of presets: the main screen's preset buttons, the preset screen's device save
 * and load, preset files under CAR_DSP on external storage, and the pages that wait for the box's
 * reply. Device presets are placed straight into the box's preset map with their flag bit set.
 * Results are read back from the box's currPreset, presetFlags and working preset, and from
 * CsysMess.Dm.
 */
package com.xs.view.pad.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvotra.dsp.CsysMess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PresetTest extends AppTest {

    /** A preset held by the device whose first output has the given channel gain. */
    private void devicePreset(int n, float gain) {
        HashMap<String, byte[]> p = new HashMap<>();
        // Only Out0's module 5:1 is filled, with a float gain and byte 5 set.
        p.put("5:1", ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(gain).put(5, (byte) 1).array());
        box.presets.put(n, p);
        // Bit n is the bit the box itself sets when it saves preset n. Presets without it are
        // refused with PresetNull below.
        box.presetFlags |= 1 << n;
    }

    private PresetActivity openPresets(MainActivity main) {
        // The save button opens the preset screen for result, and the recorded intent is started.
        click(main, R.id.btn_save);
        return start(PresetActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void mainPresetButtonsSelectOfflineAndLoadOnline() {
        devicePreset(4, -7);
        MainActivity main = launch(false);
        // Offline, preset 3 is selected on screen and in the model only.
        click(main, R.id.p_3);
        assertEquals(3, CsysMess.Dm.getCurrPreset());
        assertEquals(R.drawable.p_select, shadowOf(view(main, R.id.p_3).getBackground()).getCreatedFromResId());
        // The box map still has just preset 4, since any read or write would have added another
        // entry.
        assertEquals(1, box.presets.size());

        click(main, R.id.btn_connect);
        waitFor(() -> !view(main, R.id.btn_connect).isEnabled());
        // Once connected, preset 5 has no flag bit, so tapping it shows PresetNull and the current
        // preset stays at the box's 2.
        click(main, R.id.p_5);
        assertEquals(getString(R.string.PresetNull), ShadowToast.getTextOfLatestToast());
        assertEquals(2, CsysMess.Dm.getCurrPreset());
        // Preset 4 has its bit set, so it loads: the box switches to 4 and the screen shows its
        // -7.0dB Out0 gain.
        click(main, R.id.p_4);
        waitFor(() -> "-7.0dB".equals(text(main, R.id.txt_gain)));
        assertEquals(4, box.currPreset);
        assertEquals(4, CsysMess.Dm.getCurrPreset());
    }

    @Test
    public void presetScreenSelectsSavesAndLoadsDevicePresets() {
        devicePreset(6, -9);
        MainActivity main = connect();
        PresetActivity presets = openPresets(main);
        // Selecting the empty preset 5 is refused. The save then sets bit 2, the box's current
        // preset, behind the Wait dialog.
        click(presets, R.id.dev_p_5);
        assertEquals(getString(R.string.PresetNull), ShadowToast.getTextOfLatestToast());
        click(presets, R.id.btn_dev_save);
        assertEquals(getString(R.string.Wait), text(ShadowDialog.getLatestDialog(), R.id.id_tv_loadingmsg));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue((box.presetFlags & 1 << 2) != 0);

        click(presets, R.id.dev_p_6);
        // Loading preset 6 brings its -9 gain into Out0 and makes 6 the box's current preset.
        click(presets, R.id.btn_dev_load);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(-9f, CsysMess.Dm.ChGainList.get("Out0").Gain.Value, 0);
        assertEquals(6, box.currPreset);

        click(presets, R.id.btn_back);
        // Back returns result code 4. Given that code, main shows the loaded -9.0dB once the
        // looper has run.
        assertEquals(4, shadowOf(presets).getResultCode());
        shadowOf(main).receiveResult(presets.getIntent(), 4, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-9.0dB", text(main, R.id.txt_gain));
    }

    private static void saveFile(PresetActivity presets, String name) {
        // The name is asked for in an alert whose view is the EditText. The positive button saves,
        // and idling lets its posted work finish.
        click(presets, R.id.btn_pc_save);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(name);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presetFilesSaveListLoadAndDelete() throws Exception {
        MainActivity main = connect();
        PresetActivity presets = openPresets(main);
        File folder = new File(Environment.getExternalStorageDirectory(), "CAR_DSP");
        // An empty name is refused with FileNull before the CAR_DSP folder exists.
        saveFile(presets, "");
        assertEquals(getString(R.string.FileNull), ShadowToast.getTextOfLatestToast());
        assertFalse(folder.exists());

        // other.61702 has a different suffix from the one road is saved with. The list still has
        // one row after saving road, so files with another ProId are not listed.
        assertTrue(folder.mkdirs() && new File(folder, "other.61702").createNewFile());
        CsysMess.Dm.GainList.get("Main").Gain.Value = -15;
        CsysMess.Dm.PeqList.get("Out3")[2].Peq.Q = 3.5f;
        CsysMess.Dm.HpList.get("Out5").Hlpf.Fc = 150;
        saveFile(presets, "road");
        assertTrue(new File(folder, "road." + CsysMess.Dm.DevInf.ProId).isFile());
        ViewGroup list = (ViewGroup) view(presets, R.id.rel_pc);
        assertEquals(1, list.getChildCount());

        // Values changed after the save come back from the file: master -15, Out3 band three Q 3.5
        // and Out5 high-pass 150.
        CsysMess.Dm.GainList.get("Main").Gain.Value = 0;
        CsysMess.Dm.PeqList.get("Out3")[2].Peq.Q = 1;
        CsysMess.Dm.HpList.get("Out5").Hlpf.Fc = 20;
        list.getChildAt(0).performClick();
        click(presets, R.id.btn_pc_load);
        assertEquals(-15f, CsysMess.Dm.GainList.get("Main").Gain.Value, 0);
        assertEquals(3.5f, CsysMess.Dm.PeqList.get("Out3")[2].Peq.Q, 0);
        assertEquals(150, CsysMess.Dm.HpList.get("Out5").Hlpf.Fc);
        // The loaded values are also sent, so once the Wait dialog closes the box holds -15 for
        // master.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(-15f, held(0, "18:1", 0), 0);

        // Delete removes both the file and its list row.
        click(presets, R.id.btn_pc_del);
        assertFalse(new File(folder, "road." + CsysMess.Dm.DevInf.ProId).exists());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void theWaitingPagesCloseEveryPageOnTheAck() {
        devicePreset(5, -3);
        MainActivity main = connect();
        // pindex is set to 5 before the load page starts. The page finishes by itself with result
        // 5, after the box has switched to preset 5 and Out0 carries its -3 gain.
        MainActivity.pindex = 5;
        LoadPresetActivity load = start(LoadPresetActivity.class, new Intent());
        waitFor(load::isFinishing);
        assertEquals(5, shadowOf(load).getResultCode());
        assertEquals(5, box.currPreset);
        assertEquals(-3f, CsysMess.Dm.ChGainList.get("Out0").Gain.Value, 0);

        // The save page stores into the model's current preset 3, also finishes with result 5, and
        // leaves ActList empty.
        CsysMess.Dm.setCurrPreset(3);
        SavePresetAct save = start(SavePresetAct.class, new Intent());
        waitFor(save::isFinishing);
        assertEquals(5, shadowOf(save).getResultCode());
        assertTrue((box.presetFlags & 1 << 3) != 0);
        assertTrue(MainActivity.ActList.isEmpty());
    }
}
