package com.melretro.app;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, with Robolectric as its host: taps the launcher icon, lets the backend's answers land
 * and prints the screen. Not part of the test run; the README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.melretro.app");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        LocalBackend.until(() -> !activity.isLoading);
        System.out.println("Title: " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
