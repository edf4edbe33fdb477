/*
 * Robolectric tests of the main screen: the numbered volume bars and their steppers, mute, output
 * selection and channel gain, the delay ball, the back key and the connection to the box. Each
 * test starts with launch(false), where connect is still enabled, or with connect(). It acts on
 * views, then checks screen text, CsysMess.Dm, and the bytes the box keeps in its working preset
 * under keys like 18:1 or delay:0. Box checks go through waitFor because the box replies on its
 * own thread.
 */
package com.xs.view.pad.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvotra.dsp.CsysMess;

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
        // Master 0dB sits at progress 60, so the bar's progress is dB plus 60; -10dB and -30dB
        // below give 50 and 30. Outputs Out0 to Out5 show and Out6 is hidden, and the permission
        // request uses code 7.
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
        // These seeded values are what the box answers with, because it fills a key from the
        // request only while the key is empty. Master gets -10, and Out0 gets gain -5 with byte 4
        // set.
        box.preset(0).put("18:1", ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(-10).array());
        box.preset(0).put("5:1", ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putFloat(-5).put(4, (byte) 1).array());
        MainActivity main = connect();
        assertTrue(online());
        assertEquals("-10dB", text(main, R.id.txt_value_1));
        // -10 dB shows at progress 50, which is 60 minus 10.
        assertEquals(50, ((SeekBar) view(main, R.id.bar_1)).getProgress());
        assertEquals("-5.0dB", text(main, R.id.txt_gain));

        box.close(); // the heartbeat goes unanswered
        // With no answers, the app goes offline, which enables connect again.
        waitFor(() -> view(main, R.id.btn_connect).isEnabled());
        assertFalse(online());

        // The old socket is closed, so the new box can bind the same port.
        box = new dspbox.DspBox(new java.io.File("src/main/assets"));
        click(main, R.id.btn_connect);
        waitFor(() -> !view(main, R.id.btn_connect).isEnabled());
        assertTrue(online());
    }

    private static SeekBar bar(MainActivity main, int id) {
        return (SeekBar) view(main, id);
    }

    @Test
    public void masterVolumeStepsSlidesAndRepeatsToTheDevice() {
        MainActivity main = connect();
        // One plus step lifts master from 0 to 1 dB, and the box holds 1.0 as a float at the start
        // of 18:1.
        click(main, R.id.add_1);
        assertEquals("1dB", text(main, R.id.txt_value_1));
        waitFor(() -> held(0, "18:1", 0) == 1f);

        bar(main, R.id.bar_1).setProgress(30);
        assertEquals("-30dB", text(main, R.id.txt_value_1));
        waitFor(() -> held(0, "18:1", 0) == -30f);

        View red = view(main, R.id.red_1);
        // Holding minus from -30 repeats until progress is 28 or less, that is -32 dB or lower.
        red.performLongClick();
        waitFor(() -> bar(main, R.id.bar_1).getProgress() <= 28);
        release(red);
        float last = CsysMess.Dm.GainList.get("Main").Gain.Value;
        assertTrue(last <= -32);
        // The model value is a float such as -33.0. The screen text matches it only once its dB is
        // written as .0dB. The box must end on that same value.
        assertEquals(last + "dB", text(main, R.id.txt_value_1).replace("dB", ".0dB"));
        waitFor(() -> held(0, "18:1", 0) == last);
    }

    @Test
    public void aCancelledHoldStopsRepeating() throws Exception {
        MainActivity main = launch(false);
        View red = view(main, R.id.red_1);
        red.performLongClick();
        // Progress under 59 means the hold has stepped at least twice from 60. The hold is then
        // cancelled through assertCancelStops, which is given the text reader.
        waitFor(() -> bar(main, R.id.bar_1).getProgress() < 59);
        assertCancelStops(red, () -> text(main, R.id.txt_value_1));
        View down = view(main, R.id.btn_down);
        // The channel gain's starting text is kept so the wait can tell when its repeat has begun.
        String gain = text(main, R.id.txt_gain);
        down.performLongClick();
        waitFor(() -> !text(main, R.id.txt_gain).equals(gain));
        assertCancelStops(down, () -> text(main, R.id.txt_gain));
    }

    @Test
    public void bassMidTrebleReachTheDevice() {
        MainActivity main = connect();
        // The -2 dB default minus one step gives -3, stored under 18:2.
        click(main, R.id.red_2);
        assertEquals("-3dB", text(main, R.id.txt_value_2));
        waitFor(() -> held(0, "18:2", 0) == -3f);
        // Progress 10 on bar four shows 4dB, stored under 18:4.
        bar(main, R.id.bar_4).setProgress(10);
        assertEquals("4dB", text(main, R.id.txt_value_4));
        waitFor(() -> held(0, "18:4", 0) == 4f);
    }

    @Test
    public void masterMuteToggles() {
        MainActivity main = connect();
        click(main, R.id.btn_mute);
        // Mute is byte 4 of 18:1, after the master gain float, and each click flips it.
        waitFor(() -> box.preset(0).get("18:1")[4] == 1);
        click(main, R.id.btn_mute);
        waitFor(() -> box.preset(0).get("18:1")[4] == 0);
    }

    @Test
    public void speakerTapSelectsTheOutputAndGainViewSetsIt() {
        MainActivity main = connect();
        // Tapping the speaker image inside Out2 selects that output. The header reads CH3 because
        // outputs are numbered from 1.
        view(main, R.id.Out2).findViewById(R.id.imv).performClick();
        assertEquals("CH3", text(main, R.id.txt_chn));
        assertTrue(((DelayView) view(main, R.id.Out2)).getSelected());
        assertFalse(((DelayView) view(main, R.id.Out0)).getSelected());

        // On Out2, one up step gives 0.5dB, the gain mute click sets byte 4 of 5:3, and one phase
        // click leaves byte 5 at 0.
        click(main, R.id.btn_up);
        click(main, R.id.btn_gain_mute);
        click(main, R.id.btn_phase);
        assertEquals("0.5dB", text(main, R.id.txt_gain));
        waitFor(() -> held(0, "5:3", 0) == 0.5f && box.preset(0).get("5:3")[4] == 1
                && box.preset(0).get("5:3")[5] == 0);
        // Out0's 5:1 keeps gain 0, so the changes went to the selected output's module.
        assertEquals(0f, held(0, "5:1", 0), 0);
    }

    @Test
    public void movingTheBallSetsEveryDelay() {
        MainActivity main = connect();
        View ball = view(main, R.id.btn);
        // Dragging the ball from (200, 200) to (260, 120) and letting go switches the delay mode
        // to 1 and gives Out0 a positive delay.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 260, 120, 0));
        release(ball);
        assertEquals(1, CsysMess.Dm.DelayMode.DelayMode.Mode);
        float out0 = CsysMess.Dm.DelayList.get("Out0").Delay.Value;
        assertTrue(out0 > 0);
        String cm = ((TextView) view(main, R.id.Out0).findViewById(R.id.txt)).getText().toString();
        // The speaker text is the delay value times 34, compared after parsing, so a delay of 0.5
        // shows as 17.
        assertEquals(out0 * 34, Float.parseFloat(cm), 0.001);
        // Byte 0 of 5:25 becoming 1 marks the mode write. Each of the six delays must match its
        // delay:n slot.
        waitFor(() -> held(0, "delay:0", 0) == out0 && box.preset(0).get("5:25")[0] == 1);
        for (int i = 1; i < 6; i++) {
            assertEquals(CsysMess.Dm.DelayList.get("Out" + i).Delay.Value, held(0, "delay:" + i, 0), 0);
        }
        // 5:25 keeps the mode as an int in bytes 0 to 3, and the ball position PX and PY as shorts
        // at bytes 4 and 6.
        ByteBuffer mode = ByteBuffer.wrap(box.preset(0).get("5:25")).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, mode.getInt(0));
        assertEquals(CsysMess.Dm.DelayMode.DelayMode.PX, mode.getShort(4));
        assertEquals(CsysMess.Dm.DelayMode.DelayMode.PY, mode.getShort(6));
    }

    @Test
    public void oneBackIsSwallowed() {
        MainActivity main = launch(false);
        // The first back press is consumed: onKeyDown returns true and the activity is not
        // finishing.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
    }

    @Test
    public void theBallInTheFarCornerClampsTheFarthestDelayAtZero() {
        MainActivity main = launch(false);
        View ball = view(main, R.id.btn);
        // A press far out at (3000, 3000), then a move to the corner (0, 0), gives Out5 zero
        // delay. Out4 gets a positive delay and Out0 more than Out1.
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3000, 3000, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        assertEquals(0f, CsysMess.Dm.DelayList.get("Out5").Delay.Value, 0);
        assertTrue(CsysMess.Dm.DelayList.get("Out4").Delay.Value > 0);
        assertTrue(CsysMess.Dm.DelayList.get("Out0").Delay.Value > CsysMess.Dm.DelayList.get("Out1").Delay.Value);
    }
}
