/*
 * Tests the ad and engagement settings the backend serves. Each test edits the app's entry in the
 * served ad settings, starts MainActivity or the splash screen, then checks static fields of
 * AdConfig, AppState and SurveyManager, or the dialogs and activities the app opened. adSettings
 * narrows each edit to the object keyed by the package name, and network sets only its ad_network
 * field. Because the checks read static state, they rely on startMain's settle time having let the
 * settings load before they assert.
 */
package com.evdevex.xity_90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evdevex.utils.AdConfig;
import com.evdevex.utils.AppState;
import com.evdevex.utils.ConsentManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.common.models.AdNetwork;
import app.survey.SurveyManager;

/**
 * Job 14: ad settings, ad slots, consent, push, popups, the update poll and the survey.
 */
public class AdsTest extends AppTestBase {

    /**
     * Edits change what the server returns, so they take effect only on the next screen start.
     */
    private void adSettings(Consumer<JsonObject> edit) {
        server.editAdSettings(root -> edit.accept(root.getAsJsonObject("com.evdevex.xity_90")));
    }

    private void network(String name) {
        adSettings(data -> data.addProperty("ad_network", name));
    }

    @Test
    public void networkNamesSetTheirFields() {
        // Presetting another network lets the first assertion show that the served name really
        // changed it.
        AdConfig.adNetwork = AdNetwork.ADMOB;
        network("unity_appodeal");
        startMain();
        assertEquals(AdNetwork.UNITY_APPODEAL, AdConfig.adNetwork);
        assertEquals("1000001", AdConfig.unityGameId);
        assertEquals("stand-in-app-key", AdConfig.appodealKey);
        network("FACEBOOK");
        // The splash screen loads the settings as well, so a new network name takes effect there
        // too.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.settle(500);
        assertEquals(AdNetwork.FACEBOOK, AdConfig.adNetwork);
        assertEquals("000000000000000_2", AdConfig.facebookInterstitialId);
        // An unknown network name keeps the previous network, and a non-numeric ad_interval is
        // expected to leave adShowInterval at 3.
        network("someone_else");
        adSettings(data -> data.getAsJsonObject("ad_ids").addProperty("ad_interval", "often"));
        startMain();
        assertEquals(AdNetwork.FACEBOOK, AdConfig.adNetwork);
        assertEquals(3, AppState.adShowInterval);
        network("admob");
        startMain();
        assertEquals(AdNetwork.ADMOB, AdConfig.adNetwork);
        assertEquals("ca-app-pub-0000000000000000/1000000002", AdConfig.interstitialAdUnitId);
    }

    @Test
    public void adSlotsWithoutFillStillGoOn() {
        MainActivity main = startMain();
        // With interval 2 and counter 0, slot 4 is reported at once, slot 5 only after a 200 ms
        // settle, and position and source are joined, so 6 with "back" reads "6back".
        AppState.adShowInterval = 2;
        AppState.adShowCounter = 0;
        List<String> finished = new ArrayList<>();
        AdConfig ads = new AdConfig();
        ads.setInterAdListener((position, source) -> finished.add(position + source));
        ads.showAdForSlot(main, 4, "");
        assertEquals(List.of("4"), finished);
        ads.showAdForSlot(main, 5, "");
        assertEquals(1, finished.size());
        Screens.settle(200);
        assertEquals(List.of("4", "5"), finished);
        ads.showAdForSlot(main, 6, "back");
        Screens.settle(200);
        assertEquals("6back", finished.get(2));
    }

    @Test
    public void consentIsAnsweredAndPushIsInitialised() throws Exception {
        MainActivity main = startMain();
        boolean[] heard = {false};
        // The consent callback must run within the settle time; reflection then reads the private
        // static appId to check that push was set up with the configured id.
        new ConsentManager(main, () -> heard[0] = true).requestConsentInfo();
        Screens.settle(100);
        assertTrue(heard[0]);
        java.lang.reflect.Field appId = com.onesignal.OneSignal.class.getDeclaredField("appId");
        appId.setAccessible(true);
        assertEquals("00000000-0000-4000-8000-000000000001", appId.get(null));
    }

    @Test
    public void updatePollShowsItsDialogAgainWhileForced() {
        // Status on, count 5 and not cancelable: the dialog has no negative button and shows again
        // after a dismiss followed by pause and resume.
        adSettings(data -> {
            JsonObject poll = data.getAsJsonObject("poll_info");
            poll.addProperty("status", "1");
            poll.addProperty("count", "5");
            poll.addProperty("cancelable", "0");
        });
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle(1500);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains("A new version is available."));
        assertFalse(dialogTexts().contains("New songs every week in the Pop category."));
        assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        update.dismiss();
        controller.pause().resume();
        Screens.settle(200);
        assertTrue(dialogTexts().contains("A new version is available."));
    }

    @Test
    public void popupHidesCloseUnlessClosableAndOpensItsLink() {
        // With closable "0" the popup's close view is hidden.
        adSettings(data -> data.getAsJsonArray("popups").get(0).getAsJsonObject().addProperty("closable", "0"));
        MainActivity main = startMain();
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, popup.findViewById(R.id.close).getVisibility());
        // Drains every activity started so far, so the next one read is the popup's link.
        while (nextActivity() != null) { }
        popup.findViewById(R.id.yes).performClick();
        Intent link = nextActivity();
        assertEquals("https://example.com/new-songs", link.getDataString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void surveyStartsOnlyWhenItsStatusIsOn() {
        // Resetting the singleton stops a survey from an earlier test from passing the null check.
        SurveyManager.instance = null;
        adSettings(data -> data.getAsJsonObject("survey").addProperty("status", "0"));
        startMain();
        assertNull(SurveyManager.getInstance());
        adSettings(data -> data.getAsJsonObject("survey").addProperty("status", "1"));
        startMain();
        assertNotNull(SurveyManager.getInstance());
    }
}
