/*
 * Robolectric tests for moving around MainActivity: the drawer's items, the dashboard's bottom
 * bar, what each press of Back closes and the exit dialog. Drawer items are fired through the
 * NavigationView's menu, and each fragment is found by a tag equal to its title string.
 * Screens.frames is used where the drawer or the sliding panel has to finish sliding, because
 * drawing the frames is what moves them on.
 */
package com.evdevex.xity_90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.ui.DashboardFragment;
import app.ui.DownloadFragment;
import app.ui.LatestFragment;
import app.ui.SongsFragment;

/**
 * Job 3: the drawer, the dashboard's bottom bar, Back in its fixed order and the exit dialog.
 */
public class NavigationTest extends AppTestBase {

    /**
     * MainActivity tags each fragment with its title string, so the title resource finds it; a
     * missing fragment gives null and fails the instanceof check.
     */
    private static Fragment tagged(MainActivity main, int title) {
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(title));
    }

    private static void drawerItem(MainActivity main, int id) {
        NavigationView navigation = main.findViewById(R.id.nav_view);
        // Invokes the menu item as a tap on it would, so the drawer's item listener runs.
        navigation.getMenu().performIdentifierAction(id, 0);
        Screens.settle(500);
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        MainActivity main = startMain();
        drawerItem(main, R.id.nav_allsongs);
        assertTrue(tagged(main, R.string.all_songs) instanceof SongsFragment);
        assertEquals(main.getString(R.string.all_songs), main.getSupportActionBar().getTitle());
        drawerItem(main, R.id.nav_favourite);
        assertTrue(tagged(main, R.string.favourite) instanceof LatestFragment);
        drawerItem(main, R.id.nav_downloads);
        assertTrue(tagged(main, R.string.downloads) instanceof DownloadFragment);
        drawerItem(main, R.id.nav_home);
        assertTrue(tagged(main, R.string.dashboard) instanceof DashboardFragment);
        // Removes one queued activity start, so the settings and suggestion checks below each read
        // the start their own item caused.
        nextActivity();
        drawerItem(main, R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), nextActivity().getComponent().getClassName());
        drawerItem(main, R.id.nav_suggest);
        assertEquals(SuggestionActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void bottomBarSwitchesTabsAndCentreOpensDownloads() {
        MainActivity main = startMain();
        ViewGroup bar = main.findViewById(R.id.space);
        // Child 2 of the bar opens the favourites, child 1 (the centre) the downloads, child 0 the
        // songs.
        bar.getChildAt(2).performClick();
        Screens.settle(500);
        assertTrue(tagged(main, R.string.favourite) instanceof LatestFragment);
        bar.getChildAt(1).performClick();
        Screens.settle(500);
        assertTrue(tagged(main, R.string.download) instanceof DownloadFragment);
        bar.getChildAt(0).performClick();
        Screens.settle(500);
        assertTrue(tagged(main, R.string.songs) instanceof SongsFragment);
    }

    @Test
    public void backClosesInItsOrderThenAsksToExit() {
        MainActivity main = startMain();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        SlidingUpPanelLayout panel = main.findViewById(R.id.sliding_layout);
        // Favourites goes onto the back stack, giving the one entry checked further down.
        drawerItem(main, R.id.nav_favourite);
        main.showTimerDialog();
        Dialog timer = ShadowDialog.getLatestDialog();
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        drawer.openDrawer(GravityCompat.START);
        // Draws frames for 1 s so the drawer finishes opening.
        Screens.frames(main, 1000);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Back closes one layer per press, in this order: drawer, timer dialog, panel, fragment
        // back stack, then the exit dialog.
        main.onBackPressed();
        Screens.frames(main, 1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(timer.isShowing());
        main.onBackPressed();
        assertFalse(timer.isShowing());
        // Closing the dialog must leave the panel as it was.
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        main.onBackPressed();
        Screens.frames(main, 1000);
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        Screens.settle(500);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        // Popping the last entry brings back the dashboard, with its title and the checked home
        // item.
        assertEquals(main.getString(R.string.dashboard), main.getSupportActionBar().getTitle());
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_home).isChecked());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().containsAll(List.of(main.getString(R.string.sure_exit), main.getString(R.string.cancel))));
        // The positive button is the exit choice; it finishes the activity.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        assertTrue(main.isFinishing());
    }
}
