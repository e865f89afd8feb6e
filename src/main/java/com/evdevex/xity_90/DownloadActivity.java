package com.evdevex.xity_90;

import android.os.Bundle;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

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

        // A screen of its own: the toolbar leads back and the drawer stays closed.
        getSupportActionBar().setTitle(getString(R.string.downloads));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new DownloadFragment(), getString(R.string.downloads))
                    .commit();
        }
    }
}
