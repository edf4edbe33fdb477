package com.xs.view.pad.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTheTableDefaults() {
        MainActivity main = launch(false);
        assertEquals("0dB", text(main, R.id.txt_value_1));
        assertEquals(60, ((SeekBar) view(main, R.id.bar_1)).getProgress());
        assertEquals("-2dB", text(main, R.id.txt_value_2));
        assertEquals(4, ((SeekBar) view(main, R.id.bar_3)).getProgress());
        assertEquals("CH1", text(main, R.id.txt_chn));
        assertEquals(View.VISIBLE, view(main, R.id.Out5).getVisibility());
        assertEquals(View.INVISIBLE, view(main, R.id.Out6).getVisibility());
        assertEquals(7, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void connectShowsTheDeviceValuesThenGoesOffline() throws Exception {
        box.preset(0).put("18:1", ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(-10).array());
        box.preset(0).put("5:1", ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(-5).put(4, (byte) 1).array());
        MainActivity main = connect();
        assertTrue(online());
        assertEquals("-10dB", text(main, R.id.txt_value_1));
        assertEquals(50, ((SeekBar) view(main, R.id.bar_1)).getProgress());
        assertEquals("-5.0dB", text(main, R.id.txt_gain));

        box.close(); // the heartbeat goes unanswered
        waitFor(() -> view(main, R.id.btn_connect).isEnabled());
        assertFalse(online());

        box = new dspbox.DspBox(new java.io.File("src/main/assets"));
        click(main, R.id.btn_connect);
        waitFor(() -> !view(main, R.id.btn_connect).isEnabled());
        assertTrue(online());
    }
}
