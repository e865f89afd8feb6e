/*
 * Shows the downloaded-songs list in the base screen's content frame, with the window set up
 * through NetworkHelper and a back button in the action bar.
 */
package com.evdevex.xity_90;

import android.os.Bundle;

import com.evdevex.utils.NetworkHelper;

import app.ui.DownloadFragment;

/**
 * The downloaded songs (DownloadFragment) as a screen of its own, with the player panel.
 */
public class DownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new NetworkHelper(this).setupWindow(getWindow());

        getSupportActionBar().setTitle(getString(R.string.downloads));
        showBackButton();

        // This runs only on a fresh start, because after a restore the fragment manager brings the
        // fragment back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new DownloadFragment(), getString(R.string.downloads))
                    .commit();
        }
    }
}
