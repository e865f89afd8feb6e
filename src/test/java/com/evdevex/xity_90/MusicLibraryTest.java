/*
 * Robolectric tests for the offline music screen and what it opens: the albums, artists and
 * playlists pages of its pager, the song list of an album or artist, and adding songs to an
 * offline playlist. Before each test, three songs are put into DeviceMedia. Each test reaches a
 * screen with start(), reads the screen an action asked for with nextActivity(), and runs the main
 * looper with Screens.settle so that loaders and posted work finish. Results are checked in the
 * views, in the AppState statics and in what DataLoader has stored.
 */
package com.evdevex.xity_90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evdevex.utils.AppState;
import com.evdevex.utils.DataLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.models.PlaybackRequestEvent;
import app.models.Song;

/**
 * Jobs 10 and 11: the device's albums and artists, and the offline playlists.
 */
public class MusicLibraryTest extends AppTestBase {

    @Before
    public void putSongsOnTheDevice() {
        DeviceMedia.install();
        String path = new java.io.File("stubs/data/media/tone_a.mp3").getAbsolutePath();
        // All three songs use one file; Dawn and Noon are Ada's album "First Light" and Dusk is
        // Ben's "Evening", so the tests expect 2 albums, 2 artists, 2 songs in "First Light" and 1
        // by Ben.
        DeviceMedia.addSong(app(), "Dawn", "Ada", 1, "First Light", 10, path);
        DeviceMedia.addSong(app(), "Noon", "Ada", 1, "First Light", 10, path);
        DeviceMedia.addSong(app(), "Dusk", "Ben", 2, "Evening", 20, path);
    }

    /**
     * Sends a real down and up touch rather than calling performClick, so the list's touch
     * handling sees a tap. The list is measured and laid out at 720x1280 first, because until it
     * is laid out it has no child views and findViewByPosition finds nothing.
     */
    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View item = list.getLayoutManager().findViewByPosition(position);
        // The centre of the item, in the list's coordinates, since an item's left and top are
        // relative to its parent.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well inside the long-press timeout, so the gesture
        // counts as a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle(200);
    }

    /**
     * Starts a new library screen and moves its pager to the given page (0 albums, 1 artists, 2
     * playlists, as the tests use them), then runs the looper for 1 s so the page's loading
     * finishes.
     */
    private static OfflineMusicActivity library(int page) {
        OfflineMusicActivity library = start(OfflineMusicActivity.class, new Intent(app(), OfflineMusicActivity.class));
        ((ViewPager) library.findViewById(R.id.vp_offline_music)).setCurrentItem(page);
        Screens.settle(1000);
        return library;
    }

    @Test
    public void albumOpensItsSongsWhichPlay() {
        OfflineMusicActivity library = library(0);
        RecyclerView albums = library.findViewById(R.id.rv_albums);
        assertEquals(2, albums.getAdapter().getItemCount());
        tap(albums, 0);
        Intent open = nextActivity();
        assertEquals(SongByOfflineActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("First Light", open.getStringExtra("name"));
        SongByOfflineActivity songs = start(SongByOfflineActivity.class, open);
        RecyclerView list = SongsTest.list(songs, R.id.rv_song_by_cat);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 is Noon, the second song of "First Light", as the check on AppState two lines
        // down confirms.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Screens.settle(200);
        // Robolectric only records a service start, so the play request is read from the queue of
        // started services.
        assertEquals("action.ACTION_PLAY", shadowOf((Application) app()).getNextStartedService().getAction());
        assertEquals("Noon", AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());

        // A second library screen loads the albums again; AppState.albumList must still hold 2, so
        // a reload replaces the list rather than adding to it.
        library(0);
        assertEquals(2, AppState.albumList.size());

        ViewPager pager = library.findViewById(R.id.vp_offline_music);
        // Jumping two pages away lets the pager drop the albums page (its default offscreen limit
        // is one page), so going back has to build the page again, and it must again show 2
        // albums.
        pager.setCurrentItem(2, false);
        Screens.settle(500);
        pager.setCurrentItem(0, false);
        Screens.settle(1000);
        assertEquals(2, ((RecyclerView) library.findViewById(R.id.rv_albums)).getAdapter().getItemCount());
    }

    /** A media store that gives no cursor, as when storage may not be read. */
    public static class NoMedia extends DeviceMedia {
        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }
    }

    @Test
    public void albumsWithoutACursorSayNoneWereFound() {
        // Registers NoMedia under the media store's authority for this test only, so the album
        // query gets a null cursor and the page must show err_no_albums_found.
        org.robolectric.Robolectric.setupContentProvider(NoMedia.class, android.provider.MediaStore.AUTHORITY);
        assertTrue(Screens.texts(library(0)).contains(app().getString(R.string.err_no_albums_found)));
    }

    @Test
    public void artistOpensItsSongs() {
        OfflineMusicActivity library = library(1);
        RecyclerView artists = library.findViewById(R.id.rv_cat);
        assertEquals(2, artists.getAdapter().getItemCount());
        // Position 1 is the second of the two artists; its song list must hold only Dusk.
        tap(artists, 1);
        Intent open = nextActivity();
        assertEquals(app().getString(R.string.artist), open.getStringExtra("type"));
        SongByOfflineActivity songs = start(SongByOfflineActivity.class, open);
        assertTrue(Screens.texts(songs).contains("Dusk"));
        assertEquals(1, ((RecyclerView) songs.findViewById(R.id.rv_song_by_cat)).getAdapter().getItemCount());
    }

    @Test
    public void playlistsMadeElsewhereShowWhenTheirPageComesBack() {
        OfflineMusicActivity library = library(2);
        // No playlist exists yet, so the grid is hidden.
        assertEquals(View.GONE, library.findViewById(R.id.rv_myplaylist).getVisibility());
        new DataLoader(app()).addPlaylist("Elsewhere", false);
        ViewPager pager = library.findViewById(R.id.vp_offline_music);
        // The playlist is stored behind the screen's back; paging to the artists and back makes
        // the playlists page read the store again, and the grid must then show.
        pager.setCurrentItem(1);
        Screens.settle(500);
        pager.setCurrentItem(2);
        Screens.settle(500);
        assertEquals(View.VISIBLE, library.findViewById(R.id.rv_myplaylist).getVisibility());
    }

    @Test
    public void playlistNeedsANameAndOpensItsSongs() {
        OfflineMusicActivity library = library(2);
        library.findViewById(R.id.button_add_myplaylist).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.et_dialog_addplay);
        // A name of spaces only is refused: the dialog stays open and nothing is stored.
        name.setText("   ");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, new DataLoader(app()).getPlaylists(false).size());
        // The trailing spaces are kept in the stored name, as the check on the first playlist
        // shows.
        name.setText("Road  ");
        dialog.findViewById(R.id.button_addplay_add).performClick();
        Screens.settle(200);
        List<PlaybackRequestEvent> playlists = new DataLoader(app()).getPlaylists(false);
        assertEquals("Road  ", playlists.get(0).getName());
        RecyclerView grid = SongsTest.list(library, R.id.rv_myplaylist);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.settle(200);
        Intent open = nextActivity();
        assertEquals(SongByOFFPlaylistActivity.class.getName(), open.getComponent().getClassName());
        // Opening a playlist passes the whole playlist object as the serializable "item" extra,
        // which must have the stored playlist's id.
        assertEquals(playlists.get(0).getId(), ((PlaybackRequestEvent) open.getSerializableExtra("item")).getId());
    }

    @Test
    public void addSongsScreenShowsPlaylistsMadeMeanwhile() {
        // Built through an ActivityController so the test can pause and resume the screen; pause
        // and resume must read the playlists again.
        org.robolectric.android.controller.ActivityController<Add2OfflinePlaylistActivity> screen = org.robolectric.Robolectric.buildActivity(Add2OfflinePlaylistActivity.class,
                new Intent(app(), Add2OfflinePlaylistActivity.class).putExtra("pid", "1")).setup();
        View grid = screen.get().findViewById(R.id.rv_add_2_offplay);
        assertEquals(View.GONE, grid.getVisibility());
        new DataLoader(app()).addPlaylist("Later", false);
        screen.pause().resume();
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void songsAreAddedToAPlaylistFromLocalSongsAndRecents() {
        DataLoader store = new DataLoader(app());
        // addPlaylist returns the playlists with the new one first, which gives the playlist id.
        String pid = store.addPlaylist("Mix", false).get(0).getId();
        // Puts one song into the recents, so the recents picker lists exactly that song.
        store.addToRecent(new Song("7", "Blue Room Blues", "Sam", "u", "i", "1", "1", "4", "Jazz", "d"), true);
        Intent add = new Intent(app(), Add2OfflinePlaylistActivity.class).putExtra("pid", pid);
        Add2OfflinePlaylistActivity sources = start(Add2OfflinePlaylistActivity.class, add);
        sources.findViewById(R.id.ll_local).performClick();
        Intent select = nextActivity();
        assertEquals(app().getString(R.string.songs), select.getStringExtra("type"));
        SelectSongActivity songs = start(SelectSongActivity.class, select);
        RecyclerView list = SongsTest.list(songs, R.id.rv_select_song);
        // Picks device songs 0 and 2; pressing add saves them to the playlist and closes the
        // picker.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        songs.findViewById(R.id.button_select_add).performClick();
        assertTrue(songs.isFinishing());

        sources.findViewById(R.id.ll_recent).performClick();
        songs = start(SelectSongActivity.class, nextActivity());
        list = SongsTest.list(songs, R.id.rv_select_song);
        // The only recent song, which must end up third, after the two device songs.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        songs.findViewById(R.id.button_select_add).performClick();

        List<Song> added = store.getPlaylistSongs(pid);
        assertEquals(3, added.size());
        assertEquals("Blue Room Blues", added.get(2).getTitle());
        // Adding a song that is already in the playlist leaves the count at 3.
        store.addToPlaylist(pid, added.get(0));
        assertEquals(3, store.getPlaylistSongs(pid).size());
    }
}
