/*
 * Builds a three-tab library screen in the base screen's content frame: a ViewPager fed by
 * LibraryPagerAdapter, with a TabLayout that mirrors its pages. On create it asks for the storage
 * read permission before the pages are set up. A grant comes back through
 * onRequestPermissionsResult and recreates the activity, so the tabs are built again with the
 * permission in place. The options menu's timer item opens the base screen's timer dialog.
 */
package com.evdevex.xity_90;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.ui.AlbumsFragment;
import app.ui.ArtistsFragment;
import app.ui.PlaylistsFragment;

/**
 * The music library: the device's albums and artists and the offline playlists, one tab each.
 */
public class OfflineMusicActivity extends BaseActivity {
    /**
     * Request code that ties the answer in onRequestPermissionsResult back to the request made in
     * checkPermission.
     */
    private static final int REQUEST_AUDIO = 101;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is attached to content_frame as it is inflated, so the view lookups below
        // find its pager and tabs.
        getLayoutInflater().inflate(R.layout.activity_offline_music, findViewById(R.id.content_frame));

        getSupportActionBar().setTitle(getString(R.string.music_library));
        showBackButton();

        // The pager is set up whether or not the permission is held, because the request is
        // asynchronous and its answer arrives later.
        checkPermission();

        viewPager = findViewById(R.id.vp_offline_music);
        tabLayout = findViewById(R.id.tabs_offline_music);
        viewPager.setAdapter(new LibraryPagerAdapter(getSupportFragmentManager()));
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle, so the tabs and
        // pages stay in one order.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * The albums and artists come from MediaStore, which needs the audio read permission. Without
     * it the lists are empty; once it is granted the screen is built again and they load.
     */
    @Override
    public Boolean checkPermission() {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_AUDIO);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result for this request code recreates the screen. A denial leaves
        // it as it is, and nothing asks again until the next onCreate.
        if (requestCode == REQUEST_AUDIO && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_timer:
                showTimerDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The tabs' fragments start loading when they are told they are visible.
     */
    class LibraryPagerAdapter extends FragmentPagerAdapter {

        LibraryPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each position matches the number passed to newInstance: 0 is albums, 1 is artists
            // and 2 is playlists. Any position other than 1 or 2 falls back to albums.
            switch (position) {
                case 1:
                    return ArtistsFragment.newInstance(1);
                case 2:
                    return PlaylistsFragment.newInstance(2);
                default:
                    return AlbumsFragment.newInstance(0);
            }
        }

        @Override
        public int getCount() {
            // Three pages, so getItem and getPageTitle are only asked for positions 0 to 2.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles follow the same position order as getItem, so each tab label sits over
            // its own page.
            switch (position) {
                case 1:
                    return getString(R.string.artist);
                case 2:
                    return getString(R.string.playlist);
                default:
                    return getString(R.string.albums);
            }
        }
    }
}
