/*
 * Tests downloading a song from the main screen and the DownloadActivity list. A download goes
 * through the backend: the song file lands in DataLoader's song folder, its picture in tempim, and
 * DataLoader records it. The downloads screen then lists, plays and, once the file is deleted,
 * shows its empty message. record writes DataLoader entries and empty files directly, without any
 * download.
 */
package com.evdevex.xity_90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.AppState;
import com.evdevex.utils.DataLoader;

import org.junit.Test;

import java.io.File;
import java.util.List;

import app.models.Song;

/**
 * Jobs 6 and 7: a song's download and the downloads list.
 */
public class DownloadsTest extends AppTestBase {

    /**
     * Taps download on the first latest-songs row and waits 3000 ms; id 1 with title "Morning
     * Signal" is expected to give "song_1_Morning_Signal.mp3".
     */
    private File download(MainActivity main) {
        RecyclerView list = SongsTest.list(main, R.id.rv_latest);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download).performClick();
        Screens.settle(3000);
        return new File(DataLoader.getSongFolder(main), "song_1_Morning_Signal.mp3");
    }

    @Test
    public void downloadSavesTheSongAndItsPicture() {
        MainActivity main = startMain();
        File song = download(main);
        // The saved file must have the same size as the file the server sends.
        assertEquals(new File("stubs/data/media/tone_a.mp3").length(), song.length());
        File picture = new File(main.getExternalFilesDir("") + "/" + main.getString(R.string.app_name) + "/tempim/song_1_Morning_Signal.jpg");
        assertTrue(picture.length() > 0);
        DataLoader store = new DataLoader(main);
        assertTrue(store.isDownloaded("1"));
        assertEquals(song.getAbsolutePath(), store.getDownloadedPath("1"));
        RecyclerView list = SongsTest.list(main, R.id.rv_latest);
        // Only the downloaded first row hides its download button; the second still shows it.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void downloadsListPresentFilesAndPlaysThem() {
        MainActivity main = startMain();
        File song = download(main);
        DownloadActivity downloads = start(DownloadActivity.class, new Intent(main, DownloadActivity.class));
        RecyclerView list = SongsTest.list(downloads, R.id.rv_song_by_cat);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Screens.texts(downloads).contains("Morning Signal"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.settle(300);
        Intent play = null;
        // Drains every started service and keeps the last, which must be the play request.
        for (Intent next = shadowOf((Application) app()).getNextStartedService(); next != null; next = shadowOf((Application) app()).getNextStartedService()) {
            play = next;
        }
        assertEquals("action.ACTION_PLAY", play.getAction());
        assertEquals("Morning Signal", AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());

        // Once the file is gone, the screen shows the no-songs message even though DataLoader
        // still has the record.
        assertTrue(song.delete());
        downloads = start(DownloadActivity.class, new Intent(main, DownloadActivity.class));
        assertTrue(Screens.texts(downloads).containsAll(List.of(main.getString(R.string.err_no_songs_found))));
        // The empty state's music-library button opens OfflineMusicActivity.
        downloads.findViewById(R.id.btn_empty_music_lib).performClick();
        assertEquals(OfflineMusicActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void pictureThatIsNoImageStillRecordsTheDownload() {
        MainActivity main = startMain();
        // The picture URL points at an audio file, and NATIVE graphics makes the decode really
        // fail; the download is still recorded, with the picture saved as the text "null".
        Song song = new Song("3", "Glass Houses", "Nova Lane", server.baseUrl() + "/media/tone_c.mp3", server.baseUrl() + "/media/tone_e.mp3", "1", "1", "4", "Pop", "d");
        new com.evdevex.utils.NetworkHelper(main).downloadSong(song);
        Screens.settle(3000);
        assertTrue(new DataLoader(main).isDownloaded("3"));
        assertEquals("null", new DataLoader(main).getDownloadedSongs().get(0).getImage());
    }

    /**
     * Writes a DataLoader entry named "song_" + id together with an empty file of that name in the
     * song folder.
     */
    private static void record(DataLoader store, String id, String title) throws Exception {
        Song song = new Song(id, title, "Ada", "u", "i", "1", "1", "4", "Pop", "d");
        song.setFileName("song_" + id);
        store.saveSong(song);
        File file = new File(DataLoader.getSongFolder(app()), "song_" + id + ".mp3");
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
    }

    @Test
    public void downloadsMatchTheirOwnFilesAndPlayTheListAsReloaded() throws Exception {
        DataLoader store = new DataLoader(app());
        record(store, "1", "Alpha");
        DownloadActivity downloads = start(DownloadActivity.class, new Intent(app(), DownloadActivity.class));
        SongsTest.list(downloads, R.id.rv_song_by_cat).findViewHolderForAdapterPosition(0).itemView.performClick();
        Screens.settle(300);
        assertEquals("Alpha", AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());

        // Ids 1 and 11 give song_1.mp3 and song_11.mp3, one name starting with the other's stem;
        // both must be listed and the second row must play Beta.
        record(store, "11", "Beta");
        downloads = start(DownloadActivity.class, new Intent(app(), DownloadActivity.class));
        assertTrue(Screens.texts(downloads).containsAll(List.of("Alpha", "Beta")));
        SongsTest.list(downloads, R.id.rv_song_by_cat).findViewHolderForAdapterPosition(1).itemView.performClick();
        Screens.settle(300);
        assertEquals("Beta", AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());
    }
}
