package com.xs.view.pad.hf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host: Robolectric launches MainActivity, which connects to the DSP
 * stand-in on 127.0.0.1, and the main screen's texts are printed. Not part of the test run:
 * mvn -B -q test -Dtest=Host
 */
@RunWith(RobolectricTestRunner.class)
public class Host extends AppTest {

    @Test
    public void start() {
        MainActivity main = connect();
        System.out.println("connected: " + online());
        print(main.getWindow().getDecorView());
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && v.getId() != View.NO_ID) {
            System.out.println(v.getResources().getResourceEntryName(v.getId()) + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
