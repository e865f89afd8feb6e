/*
 * Runs the app's launch path against a local BackendServer and reports each screen it reaches.
 * start() points AppState.apiUrl at the server before any activity exists, builds SplashActivity,
 * then builds MainActivity from the intent the splash screen started. show() prints an activity's
 * class, title and texts, saves a drawing of its window, and does the same for the latest dialog
 * if it is still showing.
 */
package com.evdevex.xity_90;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.evdevex.utils.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The start command (mvn -q test -Dtest=StartApp): starts the backend stand-in, points the app at
 * it, starts SplashActivity as Android would and follows the app to the main screen, printing what
 * each screen shows and drawing it into target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        System.out.println("   " + Screens.texts(activity));
        System.out.println("   " + Screens.shot(activity.getWindow().getDecorView(), name));
        // Only the latest dialog is reported; an earlier one still open behind it is not.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("   dialog: " + Screens.texts(dialog.getWindow().getDecorView()));
            System.out.println("   " + Screens.shot(dialog.getWindow().getDecorView(), name + "-dialog"));
        }
    }

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            AppState.apiUrl = server.apiUrl();
            System.out.println("backend stand-in: " + AppState.apiUrl);
            Screens.startProviders();

            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Screens.settle(500);
            show(splash, "1-splash");
            Screens.settle(3000);

            // Robolectric records the splash screen's start request without acting on it, so the
            // intent is replayed here to keep its extras.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            Screens.settle(3000);
            show(main, "2-main");
        } finally {
            // Stopping in finally frees the port and threads even when a step throws.
            server.stop();
        }
    }
}
