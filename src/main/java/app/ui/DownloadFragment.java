/*
 * Lists the downloaded songs whose mp3 file is present in the app's temp folder, and lets the user
 * play, search or open the offline library from there. onCreateView wires the views and starts
 * LoadDownloadsTask. Its onPreExecute clears the list and shows the progress bar, its background
 * step fills songs through loadDownloadedFiles, and its onPostExecute builds the adapter and
 * chooses between the list and the empty view. A row tap copies the list into the shared AppState
 * playlist when it differs and passes the position to AdConfig, whose finish callback starts
 * PlayerService with the play action. Sticky equalizer events only refresh the adapter.
 */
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

import app.adapters.DownloadAdapter;
import app.common.listeners.PlaylistListener;
import app.listeners.SongClickListener;
import app.bus.events.EqualizerChangeEvent;
import app.models.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

public class DownloadFragment extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    /**
     * Filled on the background thread by loadDownloadedFiles and shown only after onPostExecute.
     * It is copied into AppState.itemsPrimary when a tap needs a new playlist.
     */
    private ArrayList<Song> songs;
    private String emptyMessage = "";
    /**
     * Stored in AppState.currentSourceKey when this list becomes the playlist, and compared on
     * every tap.
     */
    private String sourceKey = "download";
    private CircularProgressBar progressBar;
    private AdConfig adController;
    private DownloadAdapter adapter;
    private DataLoader downloadRepository;
    private SearchView searchView;


    /**
     * Keeps the downloaded songs whose file is present in the app's temp folder
     */
    private void loadDownloadedFiles() {
        try {
            ArrayList<Song> downloaded = downloadRepository.getDownloadedSongs();
            // The folder is <external files dir>/<app_name>/temp. listFiles returns null when it
            // is missing or not a directory, so nothing is added and the empty view is shown.
            File folder = new File(getActivity().getExternalFilesDir("") + File.separator + getString(R.string.app_name)
                    + File.separator + "temp");

            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    // For each file the first matching entry wins, so a file adds at most one
                    // song. For example, file abc.mp3 against entries abc and abcd adds only abc.
                    // The resulting order follows listFiles, whose order File does not guarantee.
                    for (int i = 0; i < downloaded.size(); i++) {
                        // A row's file is <file name>.mp3, matched whole.
                        if (new File(file.getAbsolutePath()).getName().equals(downloaded.get(i).getFileName() + ".mp3")) {
                            Song s = downloaded.get(i);
                            // The repository's Song object is updated in place with the absolute
                            // path before being kept.
                            s.setFilePath(file.getAbsolutePath());
                            songs.add(s);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is only printed, and songs keeps the entries added before it.
            ex.printStackTrace();
        }
    }

    /**
     * Called from onPostExecute on the main thread. A fresh adapter is built on every load, so a
     * reload replaces the old adapter instead of updating it.
     */
    private void setupAdapter() {
        adapter = new DownloadAdapter(getActivity(), songs, new SongClickListener() {


            @Override
            public void onClick() {
            }

            @Override
            public void onItemClick(int position) {
                AppState.playing = false;
                // The shared playlist is replaced when coming from another source or when this
                // list was reloaded with other songs. Otherwise only the position changes.
                if (!AppState.currentSourceKey.equals(sourceKey) || !AppState.itemsPrimary.equals(songs)) {
                    AppState.itemsPrimary.clear();
                    AppState.itemsPrimary.addAll(songs);
                    AppState.currentSourceKey = sourceKey;
                    AppState.playlistChanged = true;
                }
                // Playback is not started here. In this class PlayerService starts only from the
                // onAdFinished callback registered in onCreateView.
                AppState.selectedIndex = position;
                adController.showAdForSlot(getActivity(), position, "");
            }

            @Override
            public void onSongAction(Song song) {
                SongClickListener.super.onSongAction(song);
            }
        }, "downloads");

        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The host must be a BaseActivity. The timer item exists only in the menu inflated
            // when AppState.showTimer is true.
            case R.id.menu_timer:
                ((BaseActivity) getActivity()).showTimerDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Registers on the event bus only while started and unregisters in onStop before the super call,
     * so sticky equalizer events arrive only while the fragment is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * update ui when adapter is empty
     */
    public void updateEmptyState() {
        // Uses the size of songs alone to pick the list or the empty view.
        int size = songs.size();
        if (size > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old content is removed first, so repeated calls never stack several empty views.
            emptyContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout's root params are dropped and the
            // FrameLayout's defaults apply.
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_empty_msg);
            tv.setText(emptyMessage);

            View tryAgain = view.findViewById(R.id.btn_empty_try);
            // On this screen only the music library button stays usable. The retry and downloads
            // buttons are hidden.
            tryAgain.setVisibility(View.GONE);

            View downloads = view.findViewById(R.id.btn_empty_downloads);
            downloads.setVisibility(View.GONE);

            View musicLib = view.findViewById(R.id.btn_empty_music_lib);
            musicLib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), OfflineMusicActivity.class);
                    startActivity(intent);
                }
            });

            emptyContainer.addView(view);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new Preferences(getActivity());
    }

    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerChangeEvent event) {
        // The null check covers an event delivered at registration in onStart before
        // LoadDownloadsTask has built the adapter. Removing the sticky event afterwards means
        // later registrations do not receive it again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        EventBusHolder.getEventBus().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other fragments may have added, so only this screen's
        // menu remains.
        menu.clear();
        int menuId;
        if (AppState.showTimer) {
            menuId = R.menu.menu_search;
        } else {
            menuId = R.menu.menu_search_without_timer;
        }

        inflater.inflate(menuId, menu);

        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItem search = menu.findItem(R.id.menu_search);
        // searchView is assigned here, after queryListener already exists. The listener reads it,
        // which works because text callbacks only arrive from this inflated menu.
        searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        downloadRepository = new DataLoader(getActivity());
        adController = new AdConfig();
        adController.setInterAdListener(new PlaylistListener() {
            @Override
            public void onAdFinished(int position, String source) {
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }

            @Override
            public void onAdShowing() {
                PlaylistListener.super.onAdShowing();
            }
        });

        new NetworkHelper(getActivity());

        emptyMessage = getString(R.string.err_no_songs_found);
        songs = new ArrayList<>();
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_song_by_cat);
        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // execute runs onPreExecute synchronously on this thread, so songs, the progress bar, the
        // empty container and the recycler view must all be assigned before this call.
        new LoadDownloadsTask().execute();

        setHasOptionsMenu(true);
        return v;
    }
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering is skipped while the search view is in the state isIconified() reports, so no filter
            // is applied in that state.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getSearchFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {

            // Returning false leaves submit to SearchView's default handling. Filtering already
            // happens on each text change.
            return false;
        }
    };
    /**
     * No parameters are read and the result is always null. The String type arguments are only
     * nominal.
     */
    class LoadDownloadsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Clearing first makes a rerun start from an empty list instead of appending
            // duplicates.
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
            // The task can finish after the fragment is detached. Skipping setupAdapter then
            // avoids using getActivity and getContext without a host.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
