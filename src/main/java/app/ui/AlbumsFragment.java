/*
 * Lists the device's albums from MediaStore in a two-column grid and, after a tap, starts
 * SongByOfflineActivity for the chosen album once adController reports its ad slot finished.
 * Loading runs in AlbumLoadTask: onPreExecute hides the grid and empty view and shows the spinner,
 * doInBackground queries MediaStore only while the shared AppState.albumList is empty, and
 * onPostExecute builds the adapter over that list and chooses grid or empty view. A load starts
 * from onCreateView when the page is already visible, or from setUserVisibleHint when it becomes
 * visible later. The loaded flag stops further starts for the current view.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.AlbumAdapter;
import app.common.listeners.PlaylistListener;
import app.models.EqualizerChangeEvent;

import com.evdevex.utils.AdConfig;
import com.evdevex.utils.AppState;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.utils.RecyclerItemClickListener;
import com.evdevex.xity_90.DownloadActivity;
import com.evdevex.xity_90.R;
import com.evdevex.xity_90.SongByOfflineActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Shows device albums from MediaStore in a two-column grid. The rows live in the shared
 * AppState.albumList rather than in this fragment, so they outlast it, and the adapter reads
 * that same list.
 */
public class AlbumsFragment extends Fragment {

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private CircularProgressBar progressBar;
    private FrameLayout emptyView;
    private SearchView searchView;
    private AdConfig adController;
    /**
     * Text for the empty view; onCreateView sets it from a string resource before recyclerView is
     * assigned, so it is in place before any load task can reach updateEmptyState.
     */
    private String emptyMessage = "";

    /**
     * This becomes true when the adapter is created for the current view, which stops setUserVisibleHint
     * from starting further load tasks; a new view clears it.
     */
    private Boolean loaded = false;
    /**
     * Created in onCreateView and read by loadAlbums on the worker thread, so it must be set
     * before a load task starts.
     */
    private NetworkHelper musicHelper;

    public static AlbumsFragment newInstance(int page) {
        AlbumsFragment fragment = new AlbumsFragment();
        return fragment;
    }

    /**
     * Runs on the AsyncTask worker thread and appends one row per MediaStore album to
     * AppState.albumList. It never clears the list, which is why doInBackground calls it only
     * while the list is empty; a second call would add every album again.
     */
    private void loadAlbums() {
        Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS};


        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

        // moveToFirst returns false on an empty result, so a device with no albums leaves the list
        // empty and updateEmptyState later shows the error layout.
        if( cursor != null  && cursor.moveToFirst() ){
            do {

                // The numeric _ID is turned into text, e.g. 42 becomes "42".
                String id = String.valueOf((cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Albums._ID))));
                String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
                // The art value is derived from the album id through musicHelper and passed as
                // both image fields of the row.
                String imageURL = String.valueOf(musicHelper.getAlbumArtUri(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Albums._ID))));
                String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
                AppState.albumList.add(new EqualizerChangeEvent(id,album,imageURL,imageURL,artist));

            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
    }

    /**
     * Builds the adapter at most once per view. updateEmptyState runs on every call, so a task
     * that finds the adapter already built still restores the visibility that its onPreExecute
     * changed.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new AlbumAdapter(getActivity(), AppState.albumList, false);
            recyclerView.setAdapter(adapter);
            // loaded is set only here, so a task that finishes while the fragment is detached
            // leaves it false and the next visibility call starts another load.
            loaded = true;
        }
        updateEmptyState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loading starts only once the view exists (recyclerView is set in onCreateView) and only until the
        // first adapter is built. A visibility call that arrives before onCreateView starts nothing.
        // onCreateView then starts the load itself, and a new view builds its adapter again.
        if (isVisibleToUser && recyclerView != null && !loaded) {
            new AlbumLoadTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    class AlbumLoadTask extends AsyncTask<String, String, String> {

        /**
         * Main-thread step before the query; only the spinner stays visible until onPostExecute
         * chooses between grid and empty view.
         */
        @Override
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Another instance or an earlier view may already have filled the shared list, and its
            // rows are then reused as they are. Returning null is fine because onPostExecute never
            // reads result.
            if (AppState.albumList.size() == 0){
                loadAlbums();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips the UI update when getActivity() returns null, because setupAdapter and the empty view
            // both use it.
            if (getActivity() != null) {
                setupAdapter();
                // The spinner is hidden only after setupAdapter has chosen which content view to
                // show.
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses grid or empty view from the size of the shared list. For an empty list it inflates a
     * fresh error layout, hides the retry and music-library buttons, and points the downloads
     * button at DownloadActivity. It calls getContext(), so it relies on the fragment being
     * attached, which onPostExecute checks.
     */
    public void updateEmptyState() {
        if (AppState.albumList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Clearing first means repeated calls replace the error layout instead of stacking
            // copies.
            emptyView.removeAllViews();
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.layout_err_nodata, null);
            ((TextView) v.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            v.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            v.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(i);
                }
            });
            v.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);

            emptyView.addView(v);
        }
    }

    /**
     * menu.clear() drops items other pages put into the options menu before the search item is
     * inflated. searchView stays null until this runs.
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only while searchView.isIconified() is false. Returning true marks every text change
            // as handled.
            if (adapter != null && !searchView.isIconified()) {
                // Filter.filter works on a background thread and publishes later; the notify here
                // redraws at once with the rows the adapter holds now.
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit to SearchView's default handling.
            return false;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_albums, container, false);
        Log.d("Orvin","8");
        // A new view (the page coming back after it was paged away) gets its own adapter.
        adapter = null;
        loaded = false;
        // A new helper for each view. loadAlbums reads this field, so it is set before the load
        // task that may start at the end of this method.
        musicHelper = new NetworkHelper(getActivity());
        adController = new AdConfig();
        // The callback reads adapter when the ad finishes and uses pos, the grid position given to
        // showAdForSlot, to pick the album whose id and name are sent.
        adController.setInterAdListener(new PlaylistListener() {
            @Override
            public void onAdFinished(int pos, String type) {
                Intent i = new Intent(getActivity(), SongByOfflineActivity.class);
                i.putExtra("id", adapter.getAlbum(pos).getId());
                i.putExtra("name", adapter.getAlbum(pos).getName());
                i.putExtra("type", getString(R.string.albums));
                startActivity(i);
            }
        });

        emptyMessage = getString(R.string.err_no_albums_found);

        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_albums);
        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_albums);

        // Two columns: 5 albums fill 3 rows, and the last row holds one item.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        RecyclerItemClickListener listener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Grid taps go through adController with the position and an empty type, instead
                // of opening the album directly.
                adController.showAdForSlot(getActivity(),position,"");
            }
        });


        recyclerView.addOnItemTouchListener(listener);


        setHasOptionsMenu(true);
        // Covers a page that was already visible before this view existed, since
        // setUserVisibleHint did nothing while recyclerView was null.
        if (getUserVisibleHint())
            new AlbumLoadTask().execute();

        return v;
    }
}
