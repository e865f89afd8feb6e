/*
 * Shows the device's music files that belong to one album or one artist, read from MediaStore off
 * the main thread and listed through a DownloadAdapter. onCreate reads the intent extras, builds
 * sourceKey, prepares the list and starts LoadSongsTask. The task clears songs, queries by artist
 * id when type equals the artist label string and by album id otherwise, then fills songs on the
 * main thread and calls setupAdapter. A tap plays the whole list from the tapped position under
 * sourceKey, and the search box filters through the adapter once it exists. loadDeviceSongs is
 * public and static and needs only a Context.
 */
package com.evdevex.xity_90;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.AppState;
import com.evdevex.utils.NetworkHelper;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.adapters.DownloadAdapter;
import app.listeners.SongClickListener;
import app.models.Song;

/**
 * The device songs of one album or one artist (extras "id", "name", and "type", the albums or the
 * artist label), played as their own list.
 */
public class SongByOfflineActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    /**
     * The adapter and the click listener both use this same list, so a tapped position indexes
     * straight into it.
     */
    private ArrayList<Song> songs;
    private DownloadAdapter adapter;
    private SearchView searchView;
    private String id = "", name = "", type = "";
    /**
     * Built as "offline_" + type + "_" + id; for type "Artist" and id "12" it is
     * "offline_Artist_12". A missing extra becomes the text "null" inside the key through string
     * concatenation.
     */
    private String sourceKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds this screen's layout inside the content_frame view that super.onCreate has already
        // set up, instead of replacing the whole content.
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, findViewById(R.id.content_frame));

        // getStringExtra returns null for a missing extra; id is later bound unchanged as the
        // single "?" argument of the query.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        type = getIntent().getStringExtra("type");
        sourceKey = "offline_" + type + "_" + id;

        getSupportActionBar().setTitle(name);
        showBackButton();

        songs = new ArrayList<>();
        progressBar = findViewById(R.id.pb_song_by_cat);
        emptyContainer = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The list stays empty and hidden until the task's onPostExecute runs.
        new LoadSongsTask().execute();
    }

    /**
     * The device's music files that match the selection, by title. A song's id is "local_" and its
     * MediaStore id, so it can't be taken for a downloaded backend song; its url is the file's path
     * (or its content URI when MediaStore has no path) and its image the album art URI.
     */
    public static ArrayList<Song> loadDeviceSongs(Context context, String selection, String[] selectionArgs) {
        ArrayList<Song> list = new ArrayList<>();
        // Used only to turn each row's album id into an album-art URI.
        NetworkHelper helper = new NetworkHelper(context);
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATA};
        // The music filter always applies, and a caller's selection is ANDed after it; "album_id =
        // ?" gives "is_music != 0 AND album_id = ?", and a null selection returns every music
        // file.
        String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        if (selection != null) {
            where += " AND " + selection;
        }
        Cursor cursor = null;
        try {
            // Rows come back sorted by title; selectionArgs must supply one value for each "?" in
            // the selection.
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    where, selectionArgs, MediaStore.Audio.Media.TITLE);
            // A null cursor simply yields an empty list.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column indexes are looked up on each row; a missing column gives -1, the
                    // read throws, and the catch below returns the songs read so far.
                    long songId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                    String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    int albumId = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    // A path such as "/music/a.mp3" is used as it is; a null or empty path falls
                    // back to the content URI with the row id appended, for example id 42.
                    String url = path != null && !path.isEmpty() ? path
                            : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId).toString();
                    String image = helper.getAlbumArtUri(albumId).toString();
                    // Row id 42 gives the song id "local_42"; the last argument turns a null album
                    // into an empty string while the one before it passes the album unchanged.
                    Song song = new Song("local_" + songId, title, artist, url, image, "0", "0", "0",
                            album, album == null ? "" : album);
                    // The file path stays null when MediaStore has none, even though url then
                    // holds the content URI.
                    song.setFilePath(path);
                    list.add(song);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on success and on failure alike.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds a new adapter over songs, so it must run after the task has filled the list; taps
     * replay songs from the tapped position under this screen's sourceKey.
     */
    private void setupAdapter() {
        adapter = new DownloadAdapter(this, songs, new SongClickListener() {
            @Override
            public void onItemClick(int position) {
                playFrom(songs, sourceKey, position, false);
            }
        }, "offline");
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * Shows the list when it has songs, otherwise a no-songs message with all three of its buttons
     * hidden.
     */
    private void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing first stops repeated calls from stacking several copies of the message.
            emptyContainer.removeAllViews();
            // A null parent is passed because the view is added to emptyContainer by hand just
            // below.
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.layout_err_nodata, null);
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menus must contain menu_search; with the timerless one, the menu_timer case below
        // cannot be reached.
        getMenuInflater().inflate(AppState.showTimer ? R.menu.menu_search : R.menu.menu_search_without_timer, menu);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering waits until the adapter exists and the search box is expanded; text
                // typed before loading ends is not applied later.
                if (adapter != null && !searchView.isIconified()) {
                    adapter.getSearchFilter().filter(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit to SearchView's default handling.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_timer:
                showTimerDialog();
                return true;
            default:
                // Any other item goes to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads the album's or the artist's songs off the main thread.
     */
    class LoadSongsTask extends AsyncTask<String, String, ArrayList<Song>> {

        @Override
        protected void onPreExecute() {
            // Clearing before each run stops a repeated run from duplicating rows.
            songs.clear();
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Song> doInBackground(String... params) {
            // Any type other than the artist label string, null included, selects by album id;
            // when it matches, the selection is "artist_id = ?".
            String column = getString(R.string.artist).equals(type)
                    ? MediaStore.Audio.Media.ARTIST_ID : MediaStore.Audio.Media.ALBUM_ID;
            return loadDeviceSongs(SongByOfflineActivity.this, column + " = ?", new String[]{id});
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            // The views are left alone once the activity is going away.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // loadDeviceSongs never returns null, so addAll needs no check.
            songs.addAll(result);
            setupAdapter();
            progressBar.setVisibility(View.GONE);
        }
    }
}
