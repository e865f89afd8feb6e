/*
 * Fetches a paged song list from the backend and shows it. loadSongs picks the request method from
 * the type, fetches one page at a time through SongsFetchTask, and appends each page to songs. The
 * endless scroll listener asks for the next page, and the loading and reachedEnd flags keep it
 * from starting a second load or going past an empty page. When the player is using this list,
 * identified by sourceKey, its list is refreshed with every appended page. Failures and empty
 * results show an empty-state view with retry and offline shortcuts.
 */
package com.evdevex.xity_90;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.AppState;
import com.evdevex.utils.EndlessScrollListener;
import com.evdevex.utils.NetworkHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

import app.adapters.OnlineSongAdapter;
import app.bus.events.EqualizerChangeEvent;
import app.listener.SongsCallback;
import app.listeners.SongClickListener;
import app.models.Song;
import app.task.SongsFetchTask;
import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * The backend's songs of one category, artist or album (extras "type", "id", "name"), page by
 * page. Opened from a push target ("isPush"), Back goes on to the main screen.
 */
public class SongByCatActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;

    private ArrayList<Song> songs;
    private OnlineSongAdapter adapter;
    private NetworkHelper session;
    private String emptyMessage;
    /**
     * sourceKey is type and id joined by an underscore, so type "X" and id "42" give "X_42".
     * playFrom and the AppState comparison in loadSongs use it to tell whether the player holds
     * this list.
     */
    private String type, id, sourceKey;
    private boolean isPush;
    /**
     * The next page to request starts at 1 and only advances after a page that has songs, so a
     * failed or empty page is requested again on retry.
     */
    private int page = 1;
    private boolean reachedEnd = false;
    private boolean loading = false;
    private EndlessScrollListener scrollListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, findViewById(R.id.content_frame));

        isPush = getIntent().getBooleanExtra("isPush", false);
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        sourceKey = type + "_" + id;

        session = new NetworkHelper(this);
        session.setupWindow(getWindow());

        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        showBackButton();

        songs = new ArrayList<>();
        emptyMessage = getString(R.string.err_no_songs_found);
        progressBar = findViewById(R.id.pb_song_by_cat);
        emptyContainer = findViewById(R.id.fl_empty);
        recyclerView = findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        adapter = new OnlineSongAdapter(this, songs, new SongClickListener() {
            @Override
            public void onItemClick(int position) {
                playFrom(songs, sourceKey, position, true);
            }

            @Override
            public void onSongAction(Song song) {
                // A row's action starts a download of that song through the helper.
                session.downloadSong(song);
            }
        }, "online");
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The page number passed by the listener is ignored, and the activity's own page
                // field decides what is fetched.
                if (reachedEnd || loading)
                    return;
                loading = true;
                // Posting delays the load until the current scroll callback has returned.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadSongs();
                    }
                });
            }
        });

        loadSongs();
    }

    /**
     * The type chooses the backend method and which id it is sent as.
     */
    private void loadSongs() {
        // Without a network, the scroll listener is reset so a later scroll can try again, and the
        // connection message is stored. If songs are already shown, updateEmptyState keeps the
        // list visible.
        if (!session.isNetworkAvailable()) {
            loading = false;
            scrollListener.resetState();
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            return;
        }
        String method, catId = "", artistId = "", albumId = "";
        // The type is matched against localized labels, and any type other than artist or albums
        // is sent as a category id.
        if (type.equals(getString(R.string.artist))) {
            method = "artist_songs";
            artistId = id;
        } else if (type.equals(getString(R.string.albums))) {
            method = "album_songs";
            albumId = id;
        } else {
            method = "cat_songs";
            catId = id;
        }
        // The flag is also set here because the first load and the retry button reach this method
        // without going through onLoadMore.
        loading = true;
        new SongsFetchTask(new SongsCallback() {
            @Override
            public void onStart() {
                // The full-screen spinner shows only while nothing is loaded, so later pages load
                // with the list still visible.
                if (songs.size() == 0) {
                    emptyContainer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String result, String status, String message, ArrayList<Song> list) {
                // The flag is cleared before the finishing check, so it is reset even when the
                // result is dropped.
                loading = false;
                if (isFinishing())
                    return;
                progressBar.setVisibility(View.GONE);
                // The checks run in order: a result other than "1" is a server error, then status
                // "-1" is shown as an access error dialog, then an empty list marks the end. Only
                // a non-empty list is appended and moves the page on.
                if (!result.equals("1")) {
                    emptyMessage = getString(R.string.err_server);
                } else if (status.equals("-1")) {
                    session.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (list.size() == 0) {
                    reachedEnd = true;
                    emptyMessage = getString(R.string.err_no_songs_found);
                } else {
                    songs.addAll(list);
                    page++;
                    // When the player is using this list, its primary items are replaced with the
                    // whole list, so newly loaded songs join playback.
                    if (AppState.currentSourceKey.equals(sourceKey)) {
                        AppState.itemsPrimary.clear();
                        AppState.itemsPrimary.addAll(songs);
                    }
                    adapter.notifyDataSetChanged();
                }
                updateEmptyState();
            }
        }, session.buildRequestParams(method, page, catId, "", artistId, albumId, "", "", "", "", "", "", "", "", "",
                AppState.defaultProfile.getId(), "", null)).execute();
    }

    private void updateEmptyState() {
        // The list stays visible whenever any song has been loaded, so a failed later page keeps
        // the songs already shown.
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        emptyContainer.removeAllViews();

        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.layout_err_nodata, null);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
        view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls loadSongs with the unchanged page, repeating the request that
                // failed.
                loadSongs();
            }
        });
        view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SongByCatActivity.this, DownloadActivity.class));
            }
        });
        view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SongByCatActivity.this, OfflineMusicActivity.class));
            }
        });
        emptyContainer.addView(view);
    }

    /**
     * BaseActivity registers this activity on the event bus; the playing row follows the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerChangeEvent event) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // An expanded player panel is collapsed first, and that Back press stops there.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        // Opened from a push, nothing is under this screen: the main screen takes its place.
        if (isPush)
            startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }
}
