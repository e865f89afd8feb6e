/*
 * A screen for choosing where to add songs to the playlist named by the "pid" extra: the local
 * library, recent songs, or one of the saved playlists shown in a two-column grid. Every choice
 * opens SelectSongActivity with that pid and a type extra, and a playlist pick also passes its own
 * id. The playlists come from DataLoader on create and are reloaded on each later resume. After
 * each load, updateEmptyView switches between the grid and an empty-state panel.
 */
package com.evdevex.xity_90;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.DataLoader;
import com.evdevex.utils.NetworkHelper;

import app.adapters.PlaylistAdapter;
import app.listeners.SongClickListener;
import app.models.PlaybackRequestEvent;
import app.models.Song;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import java.util.ArrayList;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {


    PlaylistAdapter adapter;
    ArrayList<PlaybackRequestEvent> playlists;
    FrameLayout emptyView;
    LinearLayout localLayout, recentLayout;
    Toolbar toolbar;
    DataLoader database;
    NetworkHelper themeManager;
    String playlistId = "";
    RecyclerView recyclerView;
    Boolean resumed = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_2_off_playlist);

        // getStringExtra gives null when the extra is absent, replacing the "" default; the value
        // is forwarded unchanged to every SelectSongActivity launch.
        playlistId = getIntent().getStringExtra("pid");

        database = new DataLoader(this);

        themeManager = new NetworkHelper(this);

        themeManager.setupWindow(this.getWindow());

        toolbar = findViewById(R.id.toolbar_add_2_offplay);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        // The action bar exists because the toolbar was just set as it; the up arrow is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        playlists = new ArrayList<>();
        // onResume refills this same list instead of replacing it, then notifies the adapter.
        playlists.addAll(database.getPlaylists(false));

        emptyView = findViewById(R.id.fl_empty);
        localLayout = findViewById(R.id.ll_local);
        recentLayout = findViewById(R.id.ll_recent);

        recyclerView = findViewById(R.id.rv_add_2_offplay);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // The grid's own size does not depend on how many playlists it holds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);


        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.songs));
                startActivity(intent);
            }
        });


        recentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                // The two fixed entries differ only in the type extra: songs for local, recent
                // here.
                intent.putExtra("type", getString(R.string.recent));
                startActivity(intent);
            }
        });

        adapter = new PlaylistAdapter(this, playlists, new SongClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(Add2OfflinePlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("pid", playlistId);
                intent.putExtra("type", getString(R.string.playlist));
                // position indexes playlists, so the list must stay in step with what the adapter
                // shows.
                intent.putExtra("play_id", playlists.get(position).getId());
                startActivity(intent);
            }

            @Override
            public void onSongMenuClick(Song song) {
                // Falls through to the interface's default handling.
                SongClickListener.super.onSongMenuClick(song);
            }

            @Override
            public void onEmptyClick() {

            }
        }, false);


        recyclerView.setAdapter(adapter);

        // The reload in onResume calls it again, so the empty view follows the playlists.
        updateEmptyView();

    }

    private void updateEmptyView() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Cleared first because onResume can call this repeatedly; without it each empty
            // reload would stack another copy of the panel.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View child = inflater.inflate(R.layout.layout_err_nodata, null);

            ((TextView) child.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));

            // Of the panel's three buttons only the downloads one stays, and it opens
            // DownloadActivity.
            child.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            child.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Add2OfflinePlaylistActivity.this, DownloadActivity.class);
                    startActivity(intent);
                }
            });
            child.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);

            emptyView.addView(child);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Only the up arrow is handled here; other items go to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;

        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void onResume() {
        // Reload playlists when coming back, but not on the first resume.
        if (resumed) {
            playlists.clear();
            playlists.addAll(database.getPlaylists(false));
            adapter.notifyDataSetChanged();
            updateEmptyView();
        } else {
            resumed = true;
        }
        super.onResume();
    }
}
