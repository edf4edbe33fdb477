/*
 * Robolectric tests for the EQ curve screen, each opened from the main screen's EQ button and
 * driven through its band rows, filter spinners, step buttons, channel and link buttons. Results
 * are checked in two places: the values CsysMess.Dm holds, and the value bytes the box keeps in
 * its working preset box.preset(0) under keys such as 5:28, a function number and a module index.
 * The box answers on its own thread, so device-side checks go through waitFor, while on-screen
 * text is asserted right after each action.
 */
package com.xs.view.pad.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyvotra.dsp.CsysMess;
import com.xs.common.CCommon;
import com.xs.widget.MySpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CurveActivityTest extends AppTest {

    /** The EQ screen as the main screen's EQ button starts it. */
    private CurveActivity openCurve(MainActivity main) {
        // The EQ button only asks for an activity for result. The recorded intent is started here,
        // so tests can later hand the curve screen's result back to main with receiveResult.
        click(main, R.id.btn_eq);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return start(CurveActivity.class, intent);
    }

    private static View band(CurveActivity curve, int xh, int button) {
        // Child xh of the band list is that band's row, counted from 0, so row 2 is headed EQ 03.
        // Button picks one widget inside that row.
        return ((ViewGroup) view(curve, R.id.rel_eqlist)).getChildAt(xh).findViewById(button);
    }

    private static int backgroundOf(View v) {
        // Gives the drawable resource id the background was created from. The tests below tell
        // selected channel buttons from plain ones by it.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void eqBandsStepSlideAndReachTheDevice() throws Exception {
        MainActivity main = connect();
        CurveActivity curve = openCurve(main);
        assertEquals(10, ((ViewGroup) view(curve, R.id.rel_eqlist)).getChildCount());
        // Tapping band three's frequency makes it the edited value: the header reads EQ 03 and the
        // value button shows its 125Hz.
        band(curve, 2, R.id.btn_fc).performClick();
        assertEquals("EQ 03", text(curve, R.id.txt_eq_xh));
        assertEquals("125Hz", text(curve, R.id.btn_value));
        // One add step lifts 125Hz to 126Hz on both the value button and the band row.
        click(curve, R.id.btn_eq_add);
        assertEquals("126Hz", text(curve, R.id.btn_value));
        assertEquals("126Hz", ((android.widget.TextView) band(curve, 2, R.id.btn_fc)).getText().toString());
        // The box holds that frequency as a little-endian int in the first four bytes of module
        // 28.
        waitFor(() -> box.preset(0).get("5:28") != null && java.nio.ByteBuffer.wrap(box.preset(0).get("5:28"))
                .order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(0) == 126);

        View slider = band(curve, 4, R.id.vsbar);
        // A press at the bottom edge of band five's slider selects that band and gives the -15 dB
        // floor. Moving to the top gives +15 dB.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, slider.getHeight(), 0));
        assertEquals("-15.0dB", text(curve, R.id.btn_value));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        assertEquals("15.0dB", text(curve, R.id.btn_value));
        assertEquals("EQ 05", text(curve, R.id.txt_eq_xh));
        // Module 30 is read at position 4, after the four-byte frequency read at position 0 above.
        waitFor(() -> held(0, "5:30", 4) == 15f);

        View red = view(curve, R.id.btn_eq_red);
        // A long press on minus repeats steps. A gain at or under 14 proves at least one repeat
        // down from 15.
        red.performLongClick();
        waitFor(() -> CsysMess.Dm.PeqList.get("Out0")[4].Peq.Gain <= 14f);
        release(red);
        // The value read after release must also be the one the box ends up with, so the last
        // repeated step reaches the device too.
        float last = CsysMess.Dm.PeqList.get("Out0")[4].Peq.Gain;
        waitFor(() -> held(0, "5:30", 4) == last);

        // A second hold is confirmed by the gain dropping below the earlier end value. It is then
        // handed to assertCancelStops with a reader of the live gain instead of being released.
        red.performLongClick();
        waitFor(() -> CsysMess.Dm.PeqList.get("Out0")[4].Peq.Gain < last);
        assertCancelStops(red, () -> CsysMess.Dm.PeqList.get("Out0")[4].Peq.Gain);
    }

    private static void choose(MySpinner spinner, int item) {
        // The spinner shows its choices in an alert list, and the item is clicked in the newest
        // alert dialog. Idling the main looper then runs what the selection posts, before the
        // caller asserts.
        spinner.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void highAndLowPassFamilySlopeAndFc() {
        MainActivity main = connect();
        CurveActivity curve = openCurve(main);
        MySpinner hType = (MySpinner) view(curve, R.id.btn_h_type);
        MySpinner hSlope = (MySpinner) view(curve, R.id.btn_h_slope);
        assertEquals("ButterWorth", hType.getText());
        assertEquals("OFF", hSlope.getText());
        // Slope item 4 is 24dB. With ButterWorth, the box stores 3 in byte 4 of high-pass module 7
        // and 0 in byte 5.
        choose(hSlope, 4);
        assertEquals("24dB", hSlope.getText());
        waitFor(() -> box.preset(0).get("5:7")[4] == 3 && box.preset(0).get("5:7")[5] == 0);
        // Switching the type to Linkwitz keeps 24dB on screen, but byte 4 becomes 8, so that byte
        // carries type and slope together.
        choose(hType, 2);
        assertEquals("Linkwitz", hType.getText());
        assertEquals("24dB", hSlope.getText());
        waitFor(() -> box.preset(0).get("5:7")[4] == 8);

        MySpinner lSlope = (MySpinner) view(curve, R.id.btn_l_slope);
        // On low-pass module 13, slope item 2 clears byte 5 and item 0 sets it to 1.
        choose(lSlope, 2);
        waitFor(() -> box.preset(0).get("5:13")[5] == 0);
        choose(lSlope, 0);
        waitFor(() -> box.preset(0).get("5:13")[5] == 1);

        // Tapping the high-pass frequency makes it the edited value, headed HP. One add step shows
        // 21Hz, and the box holds 21 in byte 0.
        click(curve, R.id.btn_h_fc);
        assertEquals("HP", text(curve, R.id.txt_eq_xh));
        click(curve, R.id.btn_eq_add);
        assertEquals("21Hz", text(curve, R.id.btn_h_fc));
        waitFor(() -> box.preset(0).get("5:7")[0] == 21);
    }

    @Test
    public void channelSwitchAndLinkCopyToThePair() {
        MainActivity main = connect();
        CurveActivity curve = openCurve(main);
        // Out3 takes the selected background and Out0 the plain one.
        click(curve, R.id.btn_Out3);
        assertEquals(R.drawable.btn_chselect, backgroundOf(view(curve, R.id.btn_Out3)));
        assertEquals(R.drawable.btn_chn, backgroundOf(view(curve, R.id.btn_Out0)));
        ((VerticalSeekBar) band(curve, 0, R.id.vsbar)).setProgress(50);
        // Band one's slider at progress 50 writes -10 dB into Out3's first band, while Out0's
        // stays at 0.
        assertEquals(-10f, CsysMess.Dm.PeqList.get("Out3")[0].Peq.Gain, 0);
        assertEquals(0f, CsysMess.Dm.PeqList.get("Out0")[0].Peq.Gain, 0);

        // Linking Out2 with Out3 adds Out2_Out3 to LinkList and shows the Wait dialog while the
        // pair is sent.
        click(curve, R.id.btn_Out2_Out3);
        assertTrue(CCommon.LinkList.contains("Out2_Out3"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.Wait), text(ShadowDialog.getLatestDialog(), R.id.id_tv_loadingmsg));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the dialog closes, module 56 holds gain 0 and the value button reads 0.0dB, so the
        // -10 dB set above did not survive the link.
        assertEquals(0f, held(0, "5:56", 4), 0);
        assertEquals("0.0dB", text(curve, R.id.btn_value));

        // While linked, one add step on band two's gain puts 0.5 dB into both modules 47 and 57,
        // and Out3's model value follows.
        band(curve, 1, R.id.btn_db).performClick();
        click(curve, R.id.btn_eq_add);
        waitFor(() -> held(0, "5:47", 4) == 0.5f && held(0, "5:57", 4) == 0.5f);
        assertEquals(0.5f, CsysMess.Dm.PeqList.get("Out3")[1].Peq.Gain, 0);

        // Unlinking with Out0 selected removes the LinkList entry and restores the plain link
        // background, while band two's gain button reads 0.5dB.
        click(curve, R.id.btn_Out0);
        click(curve, R.id.btn_Out2_Out3);
        assertFalse(CCommon.LinkList.contains("Out2_Out3"));
        assertEquals(R.drawable.btn_link, backgroundOf(view(curve, R.id.btn_Out2_Out3)));
        assertEquals("0.5dB", ((android.widget.TextView) band(curve, 1, R.id.btn_db)).getText().toString());
    }

    @Test
    public void saveToTheCurrentPresetAndBackToTheChannel() {
        MainActivity main = connect();
        CurveActivity curve = openCurve(main);
        click(curve, R.id.btn_Out4);
        click(curve, R.id.btn_save);
        // Saving sets bit 2 of the box's preset flags; 2 is the current preset the box starts
        // with.
        waitFor(() -> (box.presetFlags & 1 << 2) != 0);
        click(curve, R.id.btn_back);
        // Back finishes with result code 1. Handing that result to main shows CH5, the one-based
        // name of Out4.
        assertEquals(1, shadowOf(curve).getResultCode());
        shadowOf(main).receiveResult(curve.getIntent(), 1, shadowOf(curve).getResultIntent());
        assertEquals("CH5", text(main, R.id.txt_chn));
    }

    @Test
    public void connectAsksTheMainScreenToReconnect() {
        MainActivity main = launch(false);
        CurveActivity curve = openCurve(main);
        // Started offline, the curve screen keeps its connect button enabled. Pressing it returns
        // result code 3.
        assertTrue(view(curve, R.id.btn_eq_connect).isEnabled());
        click(curve, R.id.btn_eq_connect);
        assertEquals(3, shadowOf(curve).getResultCode());
        shadowOf(main).receiveResult(curve.getIntent(), 3, null);
        // Given code 3, main connects: its own connect button turns disabled and online() is true.
        waitFor(() -> !view(main, R.id.btn_connect).isEnabled());
        assertTrue(online());
    }

    @Test
    public void stepsStopAtTheirLimitsAndFiltersKeepTheirOrder() {
        CurveActivity curve = openCurve(launch(false));
        // This is the live model object for Out0's first band. Setting it directly puts each value
        // just short of a limit.
        com.cyvotra.mode.Peq eq = CsysMess.Dm.PeqList.get("Out0")[0].Peq;
        band(curve, 0, R.id.btn_db).performClick();
        eq.Gain = 14.8f;
        // From 14.8, a 0.5 dB step would give 15.3, so the add stops at 15. Going down from -14.8
        // stops at -15 in the same way.
        click(curve, R.id.btn_eq_add);
        assertEquals(15f, eq.Gain, 0);
        eq.Gain = -14.8f;
        click(curve, R.id.btn_eq_red);
        assertEquals(-15f, eq.Gain, 0);
        band(curve, 0, R.id.btn_q).performClick();
        eq.Q = 49.95f;
        // Q stops at 50 when stepped up from 49.95, and at 0.3 when stepped down from 0.35.
        click(curve, R.id.btn_eq_add);
        assertEquals(50f, eq.Q, 0);
        eq.Q = 0.35f;
        click(curve, R.id.btn_eq_red);
        assertEquals(0.3f, eq.Q, 0);
        band(curve, 0, R.id.btn_fc).performClick();
        eq.Fc = 21990;
        // Frequency stops at 22000 when stepped up from 21990, and stays at 20 when stepped down
        // from 20.
        click(curve, R.id.btn_eq_add);
        assertEquals(22000, eq.Fc);
        eq.Fc = 20;
        click(curve, R.id.btn_eq_red);
        assertEquals(20, eq.Fc);

        // With the high-pass at 499 and the low-pass at 500, one add takes the high-pass to 500. A
        // minus on the low-pass then leaves it at 500, so it is not stepped below the high-pass.
        CsysMess.Dm.HpList.get("Out0").Hlpf.Fc = 499;
        CsysMess.Dm.LpList.get("Out0").Hlpf.Fc = 500;
        click(curve, R.id.btn_h_fc);
        click(curve, R.id.btn_eq_add);
        assertEquals(500, CsysMess.Dm.HpList.get("Out0").Hlpf.Fc);
        click(curve, R.id.btn_l_fc);
        click(curve, R.id.btn_eq_red);
        assertEquals(500, CsysMess.Dm.LpList.get("Out0").Hlpf.Fc);
    }
}
