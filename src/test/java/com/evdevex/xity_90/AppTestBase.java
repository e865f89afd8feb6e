/*
 * Base class for the app's Robolectric tests. Before each test it starts BackendServer, points
 * AppState.apiUrl at it, starts the content providers through Screens and resets AppState's static
 * fields and PlayerService.player, since statics outlive a single test in the same process. The
 * server stops after each test. Helpers read started activities and shown dialogs, mark the
 * network offline or the user logged in, and start activities followed by a fixed settle time.
 */
package com.evdevex.xity_90;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evdevex.utils.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Each test gets the backend stand-in on a free loopback port, the app pointed at it, and the
 * app's shared state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port.
        server = BackendServer.start(0);
        AppState.apiUrl = server.apiUrl();
        Screens.startProviders();
        AppState.isPush = false;
        AppState.isPremium = false;
        AppState.itemsPrimary.clear();
        AppState.selectedIndex = 0;
        AppState.currentSourceKey = "";
        AppState.adShowCounter = 0;
        AppState.albumList.clear();
        AppState.artistList.clear();
        PlayerService.player = null;
        AppState.isRepeat = false;
        AppState.isShuffle = false;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setOffline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection; call this before starting a
        // screen.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    protected static void setLoggedIn() {
        // commit writes the flag before the test goes on to read it.
        app().getSharedPreferences("xity_90", Context.MODE_PRIVATE).edit().putBoolean("is_logged_in", true).commit();
    }

    protected static Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The texts of every dialog that is showing.
     */
    protected static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also returns dialogs shown earlier and since dismissed, so only
            // those still showing count.
            if (dialog.isShowing()) {
                texts.addAll(Screens.texts(dialog.getWindow().getDecorView()));
            }
        }
        return texts;
    }

    protected static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 1500 ms settle gives start-up requests and posted work time to finish; start waits
        // 1000 ms.
        Screens.settle(1500);
        return main;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Screens.settle(1000);
        return activity;
    }
}
