/*
 * Walks one user through most of the app in a single test against a BackendServer on a free port,
 * with three songs added to the device media store, printing and drawing each screen. Earlier
 * activities are never finished. The shared AppState, the server and the one PlayerService
 * controller carry state from step to step, so order matters: favourites are added before the
 * favourites tab is shown, and a playlist exists before songs are added to it. Service starts are
 * only recorded by Robolectric, so services() delivers them after each click that may start or
 * change playback.
 */
package com.evdevex.xity_90;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evdevex.utils.AppState;
import com.evdevex.utils.DataLoader;
import com.evdevex.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;

/**
 * A user's tour (mvn -q test -Dtest=TourApp): from the main screen through the songs, favourites,
 * a download, playback, the music library and playlists, a suggestion and the settings, printing
 * each screen and drawing it into target/screens/tour-*.png. Android's part (delivering started
 * services, the device's media store) is done here as the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourApp {
    private final Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
    /**
     * Created on the first delivered intent and reused afterwards, so every command reaches the
     * same PlayerService instance and its playback state carries over.
     */
    private ServiceController<PlayerService> service;

    private void services() {
        // Drains every service start queued on the application, oldest first; with none queued,
        // only the settle runs.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            service = service == null ? Robolectric.buildService(PlayerService.class, intent).create() : service.withIntent(intent);
            // Every command is started with flags 0 and the same start id 1.
            service.startCommand(0, 1);
        }
        Screens.settle(1500);
    }

    private static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    private static void songMenu(Activity activity, RecyclerView list, int position, String item) {
        // The row at position must already be laid out, or findViewHolderForAdapterPosition
        // returns null; the click opens the row's option popup.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_songlist_option).performClick();
        Screens.settle(300);
        // The popup is its own window, so it is taken as the last view the window manager holds
        // rather than searched for among the activity's views.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ListView menu = find(windows.get(windows.size() - 1), ListView.class);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Every row whose texts contain item is clicked, so a label that is part of another
            // row's text would click both rows.
            if (Screens.texts(menu.getChildAt(i)).contains(item)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        Screens.settle(300);
    }

    /**
     * Searches depth-first from view itself, children in order, and returns the first view of the
     * given type, or null if none matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Used for each later screen: builds and resumes the activity, allows 1500 ms for its loading,
     * then prints and draws it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent, String name) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Screens.settle(1500);
        StartApp.show(activity, name);
        return activity;
    }

    @Test
    public void tour() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            AppState.apiUrl = server.apiUrl();
            Screens.startProviders();
            DeviceMedia.install();
            // All three songs share one tone file. The first two are on album First Light with
            // number 10, the same number and name the album screen is opened with later.
            String path = new File("stubs/data/media/tone_e.mp3").getAbsolutePath();
            DeviceMedia.addSong(app, "Dawn", "Ada", 1, "First Light", 10, path);
            DeviceMedia.addSong(app, "Noon", "Ada", 1, "First Light", 10, path);
            DeviceMedia.addSong(app, "Dusk", "Ben", 2, "Evening", 20, path);

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Screens.settle(3000);
            StartApp.show(main, "tour-01-main");
            closeDialogs();
            // Jumping to the last loaded row is what a scroll to the end would do; the printed
            // count shows whether more rows were added.
            RecyclerView songs = SongsTest.list(main, R.id.rv_latest);
            songs.scrollToPosition(songs.getAdapter().getItemCount() - 1);
            Screens.settle(1000);
            System.out.println("songs listed after scrolling: " + songs.getAdapter().getItemCount());
            SearchView search = (SearchView) shadowOf(main).getOptionsMenu().findItem(R.id.menu_search).getActionView();
            search.setIconified(false);
            // The query is typed but not submitted, so the screen shows the list as filtered while
            // typing.
            search.setQuery("glass", false);
            Screens.settle(300);
            StartApp.show(main, "tour-02-search");
            search.setQuery("", false);
            Screens.settle(300);
            // The list is looked up again after the search is cleared instead of reusing the
            // reference from before the search.
            songs = SongsTest.list(main, R.id.rv_latest);
            // Rows 1 and 3 are marked as favourites through the row menu; the printed ids show
            // what the preferences stored.
            songMenu(main, songs, 1, main.getString(R.string.add_to_favourite));
            songMenu(main, songs, 3, main.getString(R.string.add_to_favourite));
            System.out.println("favourite ids: " + new Preferences(main).getFavorites());
            ViewGroup bar = main.findViewById(R.id.space);
            // The bar's children are used by index: 2 opens favourites, 0 the latest songs and 1
            // the downloads, as the screen names below show.
            bar.getChildAt(2).performClick();
            Screens.settle(1500);
            StartApp.show(main, "tour-03-favourites");

            bar.getChildAt(0).performClick();
            Screens.settle(1500);
            // Downloads the first row; the printed path is looked up under id "1", the id this
            // step expects that row to have.
            SongsTest.list(main, R.id.rv_latest).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download).performClick();
            Screens.settle(3000);
            StartApp.show(main, "tour-04-downloaded");
            System.out.println("downloaded file: " + new DataLoader(main).getDownloadedPath("1"));
            bar.getChildAt(1).performClick();
            Screens.settle(1500);
            StartApp.show(main, "tour-05-downloads");
            SongsTest.list(main, R.id.rv_song_by_cat).findViewHolderForAdapterPosition(0).itemView.performClick();
            // Tapping a downloaded row queues a start of the player service, which only runs once
            // services() hands the intent over.
            services();
            StartApp.show(main, "tour-06-playing-download");

            bar.getChildAt(0).performClick();
            Screens.settle(1500);
            SongsTest.list(main, R.id.rv_latest).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_songlist).performClick();
            Screens.settle(300);
            services();
            StartApp.show(main, "tour-07-playing");
            // Reads the first active notification; this throws if the player has posted none.
            System.out.println("notification: " + ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()[0].getNotification().extras);
            // Each player button is followed by services(), because its command reaches the
            // service only as a queued start.
            main.findViewById(R.id.iv_min_play).performClick();
            services();
            System.out.println("after pause, playing: " + PlayerService.isPlaying());
            main.findViewById(R.id.iv_music_next).performClick();
            services();
            System.out.println("after next: " + AppState.itemsPrimary.get(AppState.selectedIndex).getTitle() + ", playing: " + PlayerService.isPlaying());
            main.findViewById(R.id.iv_music_previous).performClick();
            services();
            System.out.println("after previous: " + AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());
            SongsTest.list(main, R.id.rv_latest).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ll_songlist).performClick();
            services();
            // Item 1 of the timer list is chosen, which the print calls the five-minute timer. The
            // main looper is then run 20 s ahead so that any delayed timer update shows in the
            // text.
            main.showTimerDialog();
            shadowOf(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
            services();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            System.out.println("5-minute timer chosen (stored " + AppState.launchCount + "), not premium; timer shown: \""
                    + ((TextView) main.findViewById(R.id.tv_music_timer)).getText() + "\", playing: " + PlayerService.isPlaying());

            OfflineMusicActivity library = open(OfflineMusicActivity.class, new Intent(app, OfflineMusicActivity.class), "tour-08-albums");
            // The album screen is given the number and name the first two songs were stored with,
            // so it lists those two.
            SongByOfflineActivity album = open(SongByOfflineActivity.class, new Intent(app, SongByOfflineActivity.class)
                    .putExtra("id", "10").putExtra("name", "First Light").putExtra("type", app.getString(R.string.albums)), "tour-09-album");
            ((ViewPager) library.findViewById(R.id.vp_offline_music)).setCurrentItem(1);
            Screens.settle(1000);
            StartApp.show(library, "tour-10-artists");
            ((ViewPager) library.findViewById(R.id.vp_offline_music)).setCurrentItem(2);
            Screens.settle(1000);
            for (String name : new String[]{"Morning mix", "Evening mix"}) {
                library.findViewById(R.id.button_add_myplaylist).performClick();
                Dialog dialog = ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(R.id.et_dialog_addplay)).setText(name);
                dialog.findViewById(R.id.button_addplay_add).performClick();
                Screens.settle(300);
            }
            StartApp.show(library, "tour-11-playlists");
            // The first entry of the loader's playlist list becomes the target; which of the two
            // mixes that is depends on the loader's order.
            String pid = new DataLoader(app).getPlaylists(false).get(0).getId();
            Add2OfflinePlaylistActivity sources = open(Add2OfflinePlaylistActivity.class,
                    new Intent(app, Add2OfflinePlaylistActivity.class).putExtra("pid", pid), "tour-12-add-songs");
            // Each source screen starts a song picker. Its recorded intent is replayed to build
            // the picker, then the first row is picked and added to the playlist.
            for (int source : new int[]{R.id.ll_local, R.id.ll_recent}) {
                sources.findViewById(source).performClick();
                SelectSongActivity select = open(SelectSongActivity.class, shadowOf(app).getNextStartedActivity(), "tour-13-select-" + source);
                SongsTest.list(select, R.id.rv_select_song).findViewHolderForAdapterPosition(0).itemView.performClick();
                select.findViewById(R.id.button_select_add).performClick();
            }
            SongByOFFPlaylistActivity playlist = open(SongByOFFPlaylistActivity.class, new Intent(app, SongByOFFPlaylistActivity.class)
                    .putExtra("item", new DataLoader(app).getPlaylists(false).get(0)), "tour-14-playlist");
            SongsTest.list(playlist, R.id.rv_song_by_cat).findViewHolderForAdapterPosition(0).itemView.performClick();
            services();
            StartApp.show(playlist, "tour-15-playlist-playing");

            SuggestionActivity form = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
            ((EditText) form.findViewById(R.id.title)).setText("");
            form.findViewById(R.id.send).performClick();
            System.out.println("blank title: " + ((EditText) form.findViewById(R.id.title)).getError());
            ((EditText) form.findViewById(R.id.title)).setText("More jazz");
            ((EditText) form.findViewById(R.id.suggestion)).setText("Please add more jazz.");
            File picture = new File(form.getCacheDir(), "picked.png");
            // Written before the picker opens; the form only reads it once the result comes back.
            try (FileOutputStream out = new FileOutputStream(picture)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            form.findViewById(R.id.image).performClick();
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            StartApp.show(form, "tour-16-suggestion");
            form.findViewById(R.id.send).performClick();
            Screens.settle(1500);
            // Prints what the server stored and whether the form closed after the server's answer.
            System.out.println("stored suggestions: " + server.suggestions() + ", form finishing: " + form.isFinishing());

            open(SettingActivity.class, new Intent(app, SettingActivity.class), "tour-17-settings");
        } finally {
            server.stop();
        }
    }
}
