/*
 * Drives the suggestion form and the settings screen through their views, then checks the outcome
 * at the server, in the form's feedback and in what other parts of the app read back. form()
 * builds the form and fills both fields. The picture tests answer the form's picker request by
 * hand with a file written to its cache folder. Each send is followed by a settle, so the
 * background request can finish before the checks.
 */
package com.evdevex.xity_90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.evdevex.utils.AppState;
import com.evdevex.utils.NetworkHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Jobs 12 and 13: the suggestion form and the settings.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SuggestionAndSettingsTest extends AppTestBase {

    /**
     * Returns the form already resumed; callers click send or image themselves.
     */
    private SuggestionActivity form(String title, String message) {
        SuggestionActivity form = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.title)).setText(title);
        ((EditText) form.findViewById(R.id.suggestion)).setText(message);
        return form;
    }

    @Test
    public void suggestionWithPictureReachesTheBackend() throws Exception {
        SuggestionActivity form = form("More jazz", "Please add more jazz songs.");
        form.findViewById(R.id.image).performClick();
        // The picker is only recorded, so its intent is kept to hand back through receiveResult,
        // which needs that same request.
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        File picture = new File(form.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40×30 PNG is picked, yet imageOk only holds for bytes starting 0xFF 0xD8, so this
            // passes only if the app re-encodes the picture as JPEG before upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        form.findViewById(R.id.send).performClick();
        Screens.settle(1500);
        BackendServer.Suggestion stored = server.suggestions().get(0);
        assertEquals("More jazz", stored.title());
        assertTrue(stored.imageOk());
        // The toast repeats the server's success message word for word, so the app shows the
        // server's text rather than its own.
        assertEquals("Thank you, your suggestion was received", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void blankTitleThenBlankMessageAreRefused() {
        // A title of three spaces is refused, so blank means empty after trimming. The title is
        // checked first, so the message error only appears once the title passes.
        SuggestionActivity form = form("   ", "text");
        form.findViewById(R.id.send).performClick();
        assertEquals("Please enter title", ((EditText) form.findViewById(R.id.title)).getError().toString());
        ((EditText) form.findViewById(R.id.title)).setText("Title");
        ((EditText) form.findViewById(R.id.suggestion)).setText(" ");
        form.findViewById(R.id.send).performClick();
        assertEquals("Please enter message", ((EditText) form.findViewById(R.id.suggestion)).getError().toString());
        // The pause gives any request that had started time to arrive, so the empty list shows
        // that neither refused send reached the server.
        Screens.settle(500);
        assertTrue(server.suggestions().isEmpty());
    }

    @Test
    public void failedSendOnlyClosesTheProgress() {
        // The server is stopped before the form is built, so the send fails at the connection. The
        // form must only dismiss its progress dialog and stay open.
        server.stop();
        SuggestionActivity form = form("Title", "Message");
        form.findViewById(R.id.send).performClick();
        Screens.settle(1500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void pictureThatIsNoImageClosesTheProgress() throws Exception {
        SuggestionActivity form = form("Title", "Message");
        form.findViewById(R.id.image).performClick();
        Intent picker = shadowOf(form).getNextStartedActivityForResult().intent;
        File picked = new File(form.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Text bytes under a .txt name cannot be decoded as a picture, so the send must stop
            // early and again only close the progress.
            out.write("not a picture".getBytes());
        }
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        form.findViewById(R.id.send).performClick();
        Screens.settle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
    }

    @Test
    public void settingsAreStoredWhereTheAppReadsThem() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switch_dark_mode)).setChecked(true);
        assertTrue(new NetworkHelper(settings).isDarkMode());
        assertEquals(Color.BLACK, settings.getWindow().getStatusBarColor());
        ((SwitchCompat) settings.findViewById(R.id.switch_show_timer)).setChecked(false);
        ((SwitchCompat) settings.findViewById(R.id.switch_hide_bottom)).setChecked(true);

        // Main starts only after the switches have changed, so it is created with the bottom part
        // hidden and no timer menu item.
        MainActivity main = startMain();
        assertEquals(android.view.View.GONE, main.findViewById(R.id.view1).getVisibility());
        assertNull(shadowOf(main).getOptionsMenu().findItem(R.id.menu_timer));
    }
}
