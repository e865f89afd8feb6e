/*
 * Robolectric tests for the online songs list on MainActivity: paging, search, playing a tapped
 * song, the server-error state, the per-song menu, favourites and the songs of a category. Songs
 * come from the test server held by AppTestBase, whose page size a test may set before the screen
 * starts; the server holds 12 songs, as the counts show. Favourites are kept by Preferences as a
 * comma-separated list of song ids, which the tests write directly and then read back or see on
 * the screen.
 */
package com.evdevex.xity_90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.AppState;
import com.evdevex.utils.DataLoader;
import com.evdevex.utils.Preferences;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import app.adapters.OnlineSongAdapter;
import app.models.Song;

/**
 * Jobs 4, 5 and 15: the online songs list, its song menu, favourites and the songs of a category.
 */
public class SongsTest extends AppTestBase {

    /**
     * Lays the list out at 720x1280 so its view holders exist; findViewHolderForAdapterPosition
     * finds nothing in a list never laid out. Other test classes use it too.
     */
    static RecyclerView list(android.app.Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    @Test
    public void songsLoadPageByPageUntilAnEmptyPage() {
        server.setPageSize(4);
        MainActivity main = startMain();
        RecyclerView list = main.findViewById(R.id.rv_latest);
        // Each pass scrolls to the last item to load the next page; with pages of 4 the 12 songs
        // arrive in 3 pages, and the later passes meet the empty page that ends the loading, so
        // the count stays 12.
        for (int i = 0; i < 5; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Screens.settle(500);
        }
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void searchFiltersByTitle() {
        MainActivity main = startMain();
        SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        search.setIconified(false);
        // Only "Glass Houses" matches "glass", so matching ignores case; clearing the query must
        // bring back all 12 songs.
        search.setQuery("glass", false);
        Screens.settle(300);
        RecyclerView list = main.findViewById(R.id.rv_latest);
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);
        Screens.settle(300);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingASongPlaysItThroughTheAdSlot() {
        MainActivity main = startMain();
        RecyclerView list = list(main, R.id.rv_latest);
        // Position 2 is "Glass Houses"; the whole list of 12 becomes the play list with this song
        // selected.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_songlist).performClick();
        Screens.settle(300);
        Intent play = shadowOf((android.app.Application) app()).getNextStartedService();
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertEquals(12, AppState.itemsPrimary.size());
        assertEquals("Glass Houses", AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());
    }

    @Test
    public void serverErrorOffersTheWayOut() {
        // With the server stopped the list shows the server error and a try-again text, and the
        // empty-state button opens the offline library.
        server.stop();
        MainActivity main = startMain();
        assertTrue(Screens.texts(main).containsAll(List.of(main.getString(R.string.err_server),
                main.getString(R.string.try_again))));
        main.findViewById(R.id.btn_empty_music_lib).performClick();
        assertEquals(OfflineMusicActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    /**
     * The option icon opens the menu in a window of its own; the newest window the window manager
     * holds is that menu, and its texts are returned.
     */
    private static List<String> songMenu(MainActivity main, RecyclerView list) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_songlist_option).performClick();
        Screens.settle(500);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        return Screens.texts(windows.get(windows.size() - 1));
    }

    @Test
    public void songMenuFollowsDownloadAndFavourite() {
        MainActivity main = startMain();
        Song song = new Song("4", "Highway Static", "Neon Harbor", "u", "i", "760", "10", "3.5", "Rock", "d");
        ArrayList<Song> songs = new ArrayList<>(List.of(song));
        // Song 4 is a favourite, so its menu must offer removal from the favourites and must lack
        // the download entry.
        new Preferences(main).setFavorites("4");
        RecyclerView list = main.findViewById(R.id.rv_latest);
        list.setAdapter(new OnlineSongAdapter(main, songs, position -> { }, "online"));
        list = list(main, R.id.rv_latest);
        List<String> menu = songMenu(main, list);
        assertTrue(menu.toString(), menu.contains(main.getString(R.string.remove_from_favourite)));
        assertFalse(menu.contains(main.getString(R.string.download)));
        new Preferences(main).setFavorites("");
        // Song 4 is no longer a favourite and is stored as downloaded; its menu must offer adding
        // to the favourites and sharing.
        song.setFileName("song_4");
        new DataLoader(main).saveSong(song);
        assertTrue(songMenu(main, list).containsAll(List.of(main.getString(R.string.add_to_favourite), main.getString(R.string.share))));
    }

    @Test
    public void favouritesAreStoredAsACommaList() {
        MainActivity main = startMain();
        OnlineSongAdapter adapter = new OnlineSongAdapter(main, new ArrayList<>(), position -> { }, "online");
        Preferences preferences = new Preferences(main);
        adapter.toggleFavorite("5");
        assertEquals("5", preferences.getFavorites());
        // Spaces around ids are ignored when reading: "3 , 7" still contains 7, removing 7 writes
        // "3", and adding 9 writes "3,9".
        preferences.setFavorites("3 , 7");
        assertTrue(adapter.isFavorite("7"));
        adapter.toggleFavorite("7");
        assertEquals("3", preferences.getFavorites());
        adapter.toggleFavorite("9");
        assertEquals("3,9", preferences.getFavorites());
    }

    @Test
    public void favouritesListOnlyTheFavouriteSongs() {
        server.setPageSize(4);
        MainActivity main = startMain();
        // With pages of 4, song 11 comes on the third page, so the loop keeps scrolling the
        // favourites list until it has loaded; the adapter can still be null while the page is
        // switching.
        new Preferences(main).setFavorites("2,11");
        android.view.ViewGroup bar = main.findViewById(R.id.space);
        bar.getChildAt(2).performClick();
        for (int i = 0; i < 4; i++) {
            RecyclerView favourites = main.findViewById(R.id.rv_latest);
            if (favourites.getAdapter() != null) {
                favourites.scrollToPosition(favourites.getAdapter().getItemCount() - 1);
            }
            Screens.settle(500);
        }
        List<String> texts = Screens.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("Paper Satellites", "Strings in C")));
        assertFalse(texts.contains("Morning Signal"));
    }

    @Test
    public void favouritesLoadTheNextPageOnceTheNetworkIsBack() {
        server.setPageSize(8);
        MainActivity main = startMain();
        new Preferences(main).setFavorites("1,2,3,4,5,6,7,8,9,10,11,12");
        ((android.view.ViewGroup) main.findViewById(R.id.space)).getChildAt(2).performClick();
        Screens.settle(1000);
        RecyclerView favourites = main.findViewById(R.id.rv_latest);
        assertEquals(8, favourites.getAdapter().getItemCount());
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Kept before going offline so that the same network can be restored.
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        setOffline();
        // Scrolling to the end while offline asks for the next page and cannot load it.
        favourites.scrollToPosition(7);
        Screens.settle(500);
        shadowOf(manager).setActiveNetworkInfo(network);
        favourites.scrollToPosition(0);
        Screens.settle(200);
        // Back online, scrolling to the end again must load the other 4 favourites, giving 12.
        favourites.scrollToPosition(7);
        Screens.settle(1000);
        assertEquals(12, favourites.getAdapter().getItemCount());
    }

    @Test
    public void categorySongsComeFromTheBackend() {
        Intent intent = new Intent(app(), SongByCatActivity.class);
        intent.putExtra("type", app().getString(R.string.categories));
        intent.putExtra("id", "3");
        intent.putExtra("name", "Jazz");
        SongByCatActivity activity = start(SongByCatActivity.class, intent);
        // Category 3 must give 3 songs, and the "name" extra becomes the screen's title.
        Screens.settle(500);
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Jazz", activity.getSupportActionBar().getTitle());
    }
}
