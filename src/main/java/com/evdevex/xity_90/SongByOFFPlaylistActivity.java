/*
 * Shows an offline playlist's songs from DataLoader and plays them under a key built from the
 * playlist id. The songs list is created once and shared with DownloadAdapter. Each reload refills
 * it, refreshes the player's list when that list is playing, and applies any open search again.
 * The empty state and the menu both start Add2OfflinePlaylistActivity with the playlist id. The
 * menu also holds the search box and, depending on AppState.showTimer, the timer item.
 */
package com.evdevex.xity_90;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.AppState;
import com.evdevex.utils.DataLoader;

import java.util.ArrayList;

import app.adapters.DownloadAdapter;
import app.listeners.SongClickListener;
import app.models.PlaybackRequestEvent;
import app.models.Song;

/**
 * The songs of one offline playlist (extra "item"), played as their own list; songs are added
 * through Add2OfflinePlaylistActivity, and the list is read again whenever the screen comes back.
 */
public class SongByOFFPlaylistActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private ArrayList<Song> songs;
    private DownloadAdapter adapter;
    private DataLoader dataLoader;
    private SearchView searchView;
    private PlaybackRequestEvent playlist;
    /**
     * The key is "offline_playlist_" plus the playlist id, so id "12" gives "offline_playlist_12".
     * It is compared with AppState.currentSourceKey to tell whether the player holds this
     * playlist.
     */
    private String sourceKey = "";
    private Boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, findViewById(R.id.content_frame));

        // The "item" extra must be present, because its id and name are read straight away.
        playlist = (PlaybackRequestEvent) getIntent().getSerializableExtra("item");
        sourceKey = "offline_playlist_" + playlist.getId();
        dataLoader = new DataLoader(this);

        getSupportActionBar().setTitle(playlist.getName());
        showBackButton();

        songs = new ArrayList<>();
        songs.addAll(dataLoader.getPlaylistSongs(playlist.getId()));

        emptyContainer = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The adapter keeps this list object; reloads refill it in place.
        adapter = new DownloadAdapter(this, songs, new SongClickListener() {
            @Override
            public void onItemClick(int position) {
                playFrom(songs, sourceKey, position, false);
            }
        }, "playlist");
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate's load; later ones bring back songs added meanwhile.
        if (resumed) {
            reloadSongs();
        } else {
            resumed = true;
        }
    }

    private void reloadSongs() {
        songs.clear();
        songs.addAll(dataLoader.getPlaylistSongs(playlist.getId()));
        // Songs are only ever appended, so when this playlist is playing the player's list grows
        // and its current index stays right.
        if (AppState.currentSourceKey.equals(sourceKey)) {
            AppState.itemsPrimary.clear();
            AppState.itemsPrimary.addAll(songs);
        }
        // A query left open in the search view is applied again to the refilled list, so the shown
        // rows still match it.
        if (searchView != null && !searchView.isIconified()) {
            adapter.getSearchFilter().filter(searchView.getQuery());
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void openAddSongs() {
        Intent intent = new Intent(this, Add2OfflinePlaylistActivity.class);
        // The playlist id is the only extra passed to the add screen, under the key "pid".
        intent.putExtra("pid", playlist.getId());
        startActivity(intent);
    }

    private void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Clearing the container before adding keeps a single empty-state view however many
            // times this runs.
            emptyContainer.removeAllViews();
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.layout_err_nodata, null);
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            // The first button adds songs to this playlist; the others don't apply here.
            Button addButton = view.findViewById(R.id.btn_empty_try);
            addButton.setText(getString(R.string.add_songs));
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddSongs();
                }
            });
            view.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource is chosen from AppState.showTimer when the menu is built, so the timer
        // item follows the setting at that moment. The add-songs menu is then added after it.
        getMenuInflater().inflate(AppState.showTimer ? R.menu.menu_search : R.menu.menu_search_without_timer, menu);
        getMenuInflater().inflate(R.menu.menu_add_songs, menu);
        // searchView is kept in a field because reloadSongs filters again only while it is
        // expanded.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Query changes made while the view is collapsed do not filter the list.
                if (!searchView.isIconified()) {
                    adapter.getSearchFilter().filter(newText);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the search view's default handling, since
                // filtering already happens on every change.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_songs:
                openAddSongs();
                return true;
            case R.id.menu_timer:
                // This case is reachable only when the menu with the timer item was inflated.
                showTimerDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
