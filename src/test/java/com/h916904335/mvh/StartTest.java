/*
 * Drives the app's start under Robolectric with the device permissions already granted: the
 * WelcomeActivity is created, the test waits until the "data" preferences record isInsert as
 * false, then moves the main looper's clock on seven seconds so the splash can finish. The
 * activity started next is taken as MainActivity, and the visible texts of its window and of its
 * open dialog are collected and printed. The test passes when a dialog is present and the screen
 * text holds all four tab labels.
 */
package com.h916904335.mvh;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;

import com.h916904335.mvh.ui.activity.MainActivity;
import com.h916904335.mvh.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the splash, its countdown, then the main screen with the login dialog. It prints the screen. */
public class StartTest extends AppTest {

    @Test
    public void splashEndsOnMainScreenWithLoginDialog() {
        // Granted on the shadow application before the activity is built, so permission checks
        // made during setup already see them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The version check answers, the countdown starts and the region table is stored.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The default of true keeps the wait going while the key is still absent; only an
                // explicit false written by the app ends it.
                return !RuntimeEnvironment.getApplication().getSharedPreferences("data", 0).getBoolean("isInsert", true);
            }
        });
        // Runs every main-looper task due within seven seconds of Robolectric's fake clock, so
        // delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(welcome.isFinishing());

        MainActivity main = next(MainActivity.class);
        String screen = texts(main.getWindow().getDecorView());
        Dialog login = dialog(main);
        assertNotNull(login);
        String dialog = texts(login.getWindow().getDecorView());
        System.out.println("Screen: " + screen);
        System.out.println("Dialog: " + dialog);
        // Passing the screen text as the message makes a failure show what was found.
        assertTrue(screen, screen.contains("首页") && screen.contains("分享") && screen.contains("聊天") && screen.contains("我的"));
    }
}
