/*
 * Lists the device's artists from MediaStore in a three-column grid and, after a tap, starts
 * SongByOfflineActivity for the chosen artist once adController reports its ad slot finished.
 * ArtistLoadTask hides the content and fills the shared AppState.artistList in the background, but
 * only while it is empty. It then builds CategoryAdapter over that list and shows either the grid
 * or the empty view. onCreateView starts a load when the page is already visible, and
 * setUserVisibleHint starts one when the page turns visible after its view exists. Both starts are
 * blocked once loaded is true.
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

import app.adapters.CategoryAdapter;
import app.common.listeners.PlaylistListener;
import app.models.Artist;

import com.evdevex.utils.AdConfig;
import com.evdevex.utils.AppState;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.utils.RecyclerItemClickListener;
import com.evdevex.xity_90.DownloadActivity;
import com.evdevex.xity_90.R;
import com.evdevex.xity_90.SongByOfflineActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Shows device artists from MediaStore in a three-column grid. The rows are kept in the shared
 * AppState.artistList, which the adapter also reads, so they outlive this fragment.
 */
public class ArtistsFragment extends Fragment {
    private CircularProgressBar progressBar;

    private RecyclerView recyclerView;
    private CategoryAdapter adapter;
    private SearchView searchView;
    private AdConfig adController;
    /**
     * Text for the empty view; onCreateView sets it from a string resource before the task that
     * shows it can start.
     */
    private String emptyMessage = "";
    private FrameLayout emptyView;

    /**
     * This is set only when the adapter is created. After that, setUserVisibleHint never starts another load task.
     */
    private Boolean loaded = false;

    public static ArtistsFragment newInstance(int page) {
        ArtistsFragment fragment = new ArtistsFragment();
        return fragment;
    }

    /**
     * Called from the worker thread only while AppState.artistList is empty. It appends one Artist
     * per MediaStore row: the numeric _ID as text (e.g. 7 becomes "7"), the artist name, and the
     * literal text "null" in the last two fields. It never clears the list.
     */
    private void loadArtists() {


        // Any failure while querying or reading is printed and swallowed. Rows added before the
        // failure stay in artistList, and the empty state then reflects whatever was added.
        try {
            Uri uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Audio.Artists._ID,
                    MediaStore.Audio.Artists.ARTIST};


            Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

            // An empty result skips the loop, so the list stays empty and updateEmptyState later
            // shows the error layout.
            if( cursor != null  && cursor.moveToFirst() ){
                do {

                    String id = String.valueOf((cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Artists._ID))));
                    String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                    AppState.artistList.add(new Artist(id,artist,"null","null"));

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binds CategoryAdapter to the shared list only the first time. updateEmptyState runs on every
     * call, so a later task still restores the visibility its onPreExecute changed.
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new CategoryAdapter(getActivity(), AppState.artistList);
            recyclerView.setAdapter(adapter);
            // Nothing in this class sets loaded back to false, so once it is true it stays true
            // for the life of this fragment instance.
            loaded = true;
        }
        updateEmptyState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Starts a load only after onCreateView has set recyclerView, and only until the adapter exists.
        // A visibility call that arrives earlier is acted on by onCreateView.
        if (isVisibleToUser && recyclerView != null && !loaded) {
            new ArtistLoadTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    class ArtistLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Main-thread step before the query; only the spinner stays visible until
            // onPostExecute chooses between grid and empty view.
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // When another instance or an earlier load has already filled the shared list, those
            // rows are reused as they are.
            if (AppState.artistList.size() == 0) {
                loadArtists();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // With getActivity() returning null, the adapter, the empty state and the progress bar are all
            // left untouched.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Chooses grid or empty view from the shared list's size. For an empty list it rebuilds the
     * error layout, removing the previous one first so copies don't stack. It hides the retry and
     * music-library buttons and wires the downloads button to DownloadActivity. It calls
     * getContext(), so it relies on the fragment being attached, as onPostExecute checks.
     */
    public void updateEmptyState() {
        if (AppState.artistList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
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

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // menu.clear() drops items other pages added before the search item is inflated.
        // searchView is non-null only after this runs.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Text changes filter the adapter only while searchView.isIconified() is false. Returning true
            // consumes them.
            if (adapter != null && !searchView.isIconified()) {
                // Filter.filter publishes its result later from a background pass; the notify here
                // redraws with the rows the adapter holds now.
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false hands submit back to SearchView's default behaviour.
            return false;
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);
        Log.d("Orvin","7");
        new NetworkHelper(getActivity());
        adController = new AdConfig();
        // The callback reads adapter when the ad finishes and uses pos, the grid position given to
        // showAdForSlot, to pick the artist whose id and name are sent.
        adController.setInterAdListener(new PlaylistListener() {
            @Override
            public void onAdFinished(int pos, String type) {
                Intent i = new Intent(getActivity(), SongByOfflineActivity.class);
                i.putExtra("type", getString(R.string.artist));
                i.putExtra("id", adapter.getArtist(pos).getId());
                i.putExtra("name", adapter.getArtist(pos).getName());
                startActivity(i);
            }
        });

        emptyMessage = getString(R.string.err_no_artist_found);

        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);
        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_cat);

        // Three columns: 10 artists take 4 rows, and the last row holds one item.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        RecyclerItemClickListener listener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Taps are routed through adController with an empty type rather than starting
                // the activity here.
                adController.showAdForSlot(getActivity(),position,"");
            }
        });

        recyclerView.addOnItemTouchListener(listener);


        setHasOptionsMenu(true);
        // Handles a page that was already visible before this view existed, since
        // setUserVisibleHint did nothing while recyclerView was null.
        if (getUserVisibleHint() && !loaded)
            new ArtistLoadTask().execute();

        return v;
    }
}
