/*
 * A base for Robolectric tests that run the app against a DspBox built from the assets folder.
 * Each test begins with the static link and activity lists empty and a new box. Afterwards, the
 * started activities are paused, stopped and destroyed in reverse order, the box is closed and the
 * main looper is drained. Helpers launch the launcher activity with Wi-Fi on or off and wait on
 * the main looper for conditions that background replies bring about. Others click and touch views
 * and read the floats the box holds for a preset.
 */
package com.xs.view.pad.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.cyvotra.dsp.CsysMess;
import com.xs.common.CCommon;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import dspbox.DspBox;

/**
 * Launches the app as Android does, against the DSP stand-in on 127.0.0.1.
 */
public abstract class AppTest {
    protected DspBox box;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void startDevice() throws Exception {
        // These lists are static, so without clearing they would carry over from earlier tests.
        CCommon.LinkList.clear();
        MainActivity.ActList.clear();
        box = new DspBox(new File("src/main/assets"));
    }

    @After
    public void stopAll() {
        // The latest activity is torn down first, the reverse of the order they started in.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        box.close();
        // Runs the callbacks that teardown posted, before the next test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity, as Android starts it; with Wi-Fi on it connects by itself. */
    protected MainActivity launch(boolean wifi) {
        Application app = RuntimeEnvironment.getApplication();
        // The app reads the Wi-Fi state when it launches, so it is set before starting.
        app.getSystemService(WifiManager.class).setWifiEnabled(wifi);
        return start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    protected MainActivity connect() {
        MainActivity main = launch(true);
        // The connect button turning disabled is taken as the sign that the connection is made.
        waitFor(() -> !main.findViewById(R.id.btn_connect).isEnabled());
        return main;
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume; window focus lets code that depends on focus run
        // too.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
        started.add(c);
        return c.get();
    }

    /** Runs the main looper until cond holds; replies come from background threads. */
    protected static void waitFor(BooleanSupplier cond) {
        // Gives up after 20 seconds and fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs the main-thread work that background threads have posted, before
            // checking.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lifts the finger from v. */
    protected static void release(View v) {
        // Lifts at the top-left corner, (0, 0), of the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Cancels the gesture on v, as a parent taking it over does; what shown gives then stays put. */
    protected static void assertCancelStops(View v, Supplier<Object> shown) throws InterruptedException {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // The first pause lets pending work settle; the longer one then shows whether anything
        // keeps changing.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        Object before = shown.get();
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, shown.get());
    }

    /** The float at offset of what the device holds for key in preset n, or NaN. */
    protected float held(int preset, String key, int offset) {
        byte[] v = box.preset(preset).get(key);
        // The value is read little-endian at a byte offset; a missing key gives NaN instead of
        // throwing.
        return v == null ? Float.NaN : ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN).getFloat(offset);
    }

    protected static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(android.app.Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }

    protected static boolean online() {
        // Reads the shared static device state, not a view.
        return CsysMess.Dm.Online;
    }

    protected static View view(Activity a, int id) {
        return a.findViewById(id);
    }
}
