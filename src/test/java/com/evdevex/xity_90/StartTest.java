/*
 * Checks what the splash screen does with the answer to its version check: which screen it opens,
 * when it opens it, and which dialog it shows instead. Each test sets the shared state and the
 * server through the base class, builds the splash screen with splash(), then reads the outcome
 * from the next started activity or from the dialog's texts.
 */
package com.evdevex.xity_90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evdevex.utils.AppState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Job 1: the splash screen and its version check.
 */
public class StartTest extends AppTestBase {

    /**
     * Builds and resumes the splash screen and settles for 1000 ms, enough for the check's outcome
     * but short of the three-second timer.
     */
    private SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.settle(1000);
        return splash;
    }

    @Test
    public void splashOpensMainScreenAfterThreeSeconds() {
        SplashActivity splash = splash();
        assertNull(nextActivity());
        // The 1000 ms from splash() plus 2200 here make 3200 ms, just past three seconds; the null
        // above shows nothing had started before then.
        Screens.settle(2200);
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedInUserPassesTheVersionCheck() {
        setLoggedIn();
        SplashActivity splash = splash();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pushTargetOpensItsSongs() {
        setLoggedIn();
        // A pending push target sends the splash screen to that artist's song list instead of the
        // main screen, with artistId as the id extra and the artist label as the type.
        AppState.isPush = true;
        AppState.categoryId = "0";
        AppState.artistId = "2";
        AppState.artistName = "Neon Harbor";
        splash();
        Intent next = nextActivity();
        assertEquals(SongByCatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));
        assertEquals(app().getString(R.string.artist), next.getStringExtra("type"));
    }

    @Test
    public void noNetworkOffersRetryAndExit() {
        setLoggedIn();
        setOffline();
        SplashActivity splash = splash();
        List<String> texts = dialogTexts();
        assertTrue(texts.toString(), texts.containsAll(List.of(app().getString(R.string.err_internet_not_conn),
                app().getString(R.string.try_again), app().getString(R.string.exit))));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void serverErrorOffersRetry() {
        setLoggedIn();
        // With the server stopped, the check's request fails, and that must bring up the
        // server-error dialog rather than the no-network one.
        server.stop();
        splash();
        assertTrue(dialogTexts().containsAll(List.of(app().getString(R.string.server_error), app().getString(R.string.try_again))));
    }

    @Test
    public void rejectionCodesShowTheirMessage() {
        setLoggedIn();
        // Status -1 adds the unauthorised-access heading to the server's message; -2 then shows
        // only the message with no retry, and neither status lets the app move on.
        server.setStatus("-1", "Blocked device");
        splash();
        assertTrue(dialogTexts().containsAll(List.of(app().getString(R.string.error_unauth_access), "Blocked device")));
        server.setStatus("-2", "Account closed");
        splash();
        List<String> texts = dialogTexts();
        assertTrue(texts.contains("Account closed"));
        assertFalse(texts.contains(app().getString(R.string.try_again)));
        assertNull(nextActivity());
    }

    @Test
    public void forcedUpdateOpensTheUpdatePage() {
        setLoggedIn();
        // Required true with version "2" makes the server report an update, so the app opens the
        // given address instead of its next screen.
        server.setUpdate(true, "2", "https://example.com/update");
        splash();
        Intent next = nextActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://example.com/update", next.getDataString());
    }
}
