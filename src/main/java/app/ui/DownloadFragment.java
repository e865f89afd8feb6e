package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.AdConfig;
import com.evdevex.utils.AppState;
import com.evdevex.utils.DataLoader;
import com.evdevex.utils.EventBusHolder;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.utils.Preferences;
import com.evdevex.xity_90.BaseActivity;
import com.evdevex.xity_90.OfflineMusicActivity;
import com.evdevex.xity_90.PlayerService;
import com.evdevex.xity_90.R;

import app.adapter.DownloadAdapter;
import app.listener.ClickHelper;
import app.listener.PlaylistListener;
import app.listener.SongClickHelper;
import app.listener.SongClickListener;
import app.model.EqualizerChangeEvent;
import app.model.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists the downloaded songs whose files are still in the app's temp folder, and plays them as the
 * "download" playlist.
 */
public class DownloadFragment extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private ArrayList<Song> songs;
    private String emptyMessage = "";
    private String sourceKey = "download";
    private CircularProgressBar progressBar;
    private AdConfig player;
    private DownloadAdapter adapter;
    private DataLoader downloadRepository;
    private SearchView searchView;


    /**
     * Keeps the downloaded songs whose file is present in the app's temp folder
     */
    private void loadDownloadedFiles() {
        try {
            // Repository rows without a matching file are dropped, so a deleted file makes its
            // song disappear from the list.
            ArrayList<Song> downloaded = downloadRepository.getDownloadedSongs();
            File folder = new File(e().getExternalFilesDir("") + File.separator + P(R.string.app_name)
                    + File.separator + "temp");

            // listFiles returns null when the folder does not exist or cannot be read; the list
            // then stays empty and the empty state shows.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    for (int i = 0; i < downloaded.size(); i++) {
                        // A substring match, so a file named "song1_copy.mp3" also matches a row
                        // with file name "song1". The first matching row wins, and one row can
                        // match several files and be added more than once.
                        if (new File(file.getAbsolutePath()).getName().contains(downloaded.get(i).getFileName())) {
                            Song s = downloaded.get(i);
                            s.setFilePath(file.getAbsolutePath());
                            // This runs on the background thread of LoadDownloadsTask while the
                            // list was cleared on the main thread. The adapter is only created
                            // afterwards, in onPostExecute.
                            songs.add(s);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupAdapter() {
        adapter = new DownloadAdapter(e(), songs, new SongClickListener() {


            @Override
            public void onClick() {
            }

            @Override
            public void onItemClick(int position) {
                // The playing flag is reset before start, unlike the online list, which sets it to
                // true.
                AppState.playing = false;
                // The shared playlist is replaced only when coming from another source. Within the
                // same source the existing playlist is kept, and only the position changes.
                if (!AppState.currentSourceKey.equals(sourceKey)) {
                    AppState.playlist.clear();
                    AppState.playlist.addAll(songs);
                    AppState.currentSourceKey = sourceKey;
                    AppState.playlistChanged = true;
                }
                AppState.playlistPosition = position;
                player.start(e(), position, "");
            }

            @Override
            public void onSongAction(Song song) {
                SongClickHelper.onSongAction(this, song);
            }
        }, "downloads");

        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    @Override
    public boolean D0(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_timer:
                ((BaseActivity) e()).showTimerDialog();
                break;
            default:
                break;
        }
        return super.D0(menuItem);
    }

    /**
     * Registers on the event bus only while started and unregisters in N0 before the super call,
     * so sticky equalizer events arrive only while the fragment is visible.
     */
    @Override
    public void M0() {
        super.M0();
        EventBusHolder.getEventBus().p(this);
    }

    @Override
    public void N0() {
        EventBusHolder.getEventBus().s(this);
        super.N0();
    }

    /**
     * update ui when adapter is empty
     */
    public void updateEmptyState() {
        int size = songs.size();
        if (size > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // The container is rebuilt on each call, so repeated empty states never stack views.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) r().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_empty_msg);
            tv.setText(emptyMessage);

            View tryAgain = view.findViewById(R.id.btn_empty_try);
            // The retry and downloads buttons are hidden because this screen is itself the offline
            // list.
            tryAgain.setVisibility(View.GONE);

            View downloads = view.findViewById(R.id.btn_empty_downloads);
            downloads.setVisibility(View.GONE);

            View musicLib = view.findViewById(R.id.btn_empty_music_lib);
            musicLib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(e(), OfflineMusicActivity.class);
                    I1(intent);
                }
            });

            emptyContainer.addView(view);
        }
    }

    @Override
    public void j0(Bundle savedInstanceState) {
        super.j0(savedInstanceState);
        new Preferences(e());
    }

    @org.greenrobot.eventbus.m(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(EqualizerChangeEvent event) {
        // The event can arrive before the background load has created the adapter.
        if (adapter != null) {
            adapter.h();
        }

        // The sticky event is removed once handled, so a later register does not replay it.
        EventBusHolder.getEventBus().q(event);
    }

    @Override
    public void s0(Menu menu, MenuInflater inflater) {
        menu.clear();
        int menuId;
        if (AppState.showTimer) {
            menuId = R.menu.menu_search;
        } else {
            menuId = R.menu.menu_search_without_timer;
        }

        inflater.inflate(menuId, menu);

        // The value 9 is passed together with the search item; its meaning is defined by that call
        // and not shown here.
        d.i.q.h_2.g(menu.findItem(R.id.menu_search), 9);
        MenuItem search = menu.findItem(R.id.menu_search);
        searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View t0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        downloadRepository = new DataLoader(e());
        player = new AdConfig();
        player.setListener(new PlaylistListener() {
            @Override
            public void onPlay(int id, String albumArt) {
                Intent intent = new Intent(e(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                e().startService(intent);
            }

            @Override
            public void onSkip() {
                ClickHelper.onSkip(this);
            }
        });

        new NetworkHelper(e());

        emptyMessage = P(R.string.err_no_songs_found);
        songs = new ArrayList<>();
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_song_by_cat);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(e());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.c_2());
        recyclerView.setHasFixedSize(true);

        new LoadDownloadsTask().execute();

        y1(true);
        return v;
    }
    SearchView.l queryListener = new SearchView.l() {
        @Override
        public boolean a(String s) {
            // Filtering is skipped while the search view is in the state L reports, so no filter
            // is applied in that state.
            if (adapter != null && !searchView.L()) {
                adapter.getSearchFilter().filter(s);
                adapter.h();
            }
            // Returning true marks the text change as handled.
            return true;
        }

        @Override
        public boolean b(String s) {

            return false;
        }
    };
    /**
     * Loads file matches off the main thread. onPreExecute clears the list and shows only the
     * spinner.
     */
    class LoadDownloadsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            songs.clear();
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            loadDownloadedFiles();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The fragment may have been detached while loading; without an activity the views are
            // left untouched.
            if (e() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
