/*
 * Tests how MainActivity starts depending on what the server reports. An online start shows the
 * dashboard and songs fragments with a banner ad. Status -2 and -1 show dialogs carrying the
 * server's message. A required update opens the update link, and an offline start shows the
 * downloads fragment, hides the banner and toasts. shown finds fragments by their tag, which is
 * the matching string resource.
 */
package com.evdevex.xity_90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ui.DashboardFragment;
import app.ui.DownloadFragment;
import app.ui.SongsFragment;

/**
 * Job 2: the main screen's start-up: status check, offline start, dashboard.
 */
public class MainScreenTest extends AppTestBase {

    /**
     * Returns null when no fragment has the tag, and the instanceof checks then fail.
     */
    private static Fragment shown(MainActivity main, String tag) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tag.equals(fragment.getTag())) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void onlineStartShowsTheSongsAndTheBanner() {
        MainActivity main = startMain();
        assertTrue(shown(main, app().getString(R.string.dashboard)) instanceof DashboardFragment);
        assertTrue(shown(main, app().getString(R.string.songs)) instanceof SongsFragment);
        assertTrue(Screens.texts(main).contains("Morning Signal"));
        ViewGroup banner = main.findViewById(R.id.ll_adView);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void maintenanceStopsTheStart() {
        server.setStatus("-2", "Back at noon");
        MainActivity main = startMain();
        List<String> texts = dialogTexts();
        assertTrue(texts.containsAll(List.of(app().getString(R.string.maintenance), "Back at noon")));
        // Under maintenance the banner container gets no ad view.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ll_adView)).getChildCount());
    }

    @Test
    public void unauthorisedShowsItsError() {
        server.setStatus("-1", "Not allowed");
        startMain();
        assertTrue(dialogTexts().containsAll(List.of(app().getString(R.string.error_unauth_access), "Not allowed")));
    }

    @Test
    public void updateRequiredOpensTheUpdatePage() {
        server.setUpdate(true, "7", "https://example.com/new");
        MainActivity main = startMain();
        Intent update = null;
        // Walks through every started activity, since others may start before the update page.
        for (Intent next = nextActivity(); next != null; next = nextActivity()) {
            if (Intent.ACTION_VIEW.equals(next.getAction()) && "https://example.com/new".equals(next.getDataString())) {
                update = next;
            }
        }
        assertTrue(update != null);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.ll_adView)).getChildCount());
    }

    @Test
    public void offlineStartShowsTheDownloads() {
        // Must come before startMain so start-up sees no network.
        setOffline();
        MainActivity main = startMain();
        assertTrue(shown(main, app().getString(R.string.download)) instanceof DownloadFragment);
        assertEquals(View.GONE, main.findViewById(R.id.ll_adView).getVisibility());
        assertEquals(app().getString(R.string.offline_mode), ShadowToast.getTextOfLatestToast());
    }
}
