/*
 * Shows the user's favourite songs by fetching the server's all_songs list page by page and
 * keeping only songs whose id appears in the comma-separated favourites preference. loadSongs
 * sends one SongsFetchTask per page. Its callback filters the page and advances page, then shows
 * the result, requests the next page at once when nothing matched, or shows an empty or error
 * view. An EndlessScrollListener asks for later pages, guarded by the loading and reachedEnd
 * flags. It also sets refreshRequested, so showSongs then only notifies the existing adapter and
 * the shared AppState playlist is refreshed when it belongs to this list. Taps, ads and the
 * PlayerService start follow the same path as the download list.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.evdevex.utils.EndlessScrollListener;
import com.evdevex.utils.EventBusHolder;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.utils.Preferences;
import com.evdevex.xity_90.BaseActivity;
import com.evdevex.xity_90.DownloadActivity;
import com.evdevex.xity_90.OfflineMusicActivity;
import com.evdevex.xity_90.PlayerService;
import com.evdevex.xity_90.R;

import app.adapters.OnlineSongAdapter;
import app.task.SongsFetchTask;
import app.common.listeners.PlaylistListener;
import app.listeners.SongClickListener;
import app.listener.SongsCallback;
import app.bus.events.EqualizerChangeEvent;
import app.models.PlaybackRequestEvent;
import app.models.Song;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class LatestFragment extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private ArrayList<Song> songs;
    private String emptyMessage;
    /**
     * Stored in AppState.currentSourceKey when this list becomes the playlist. onEnd compares
     * against it before rewriting the shared list.
     */
    private String sourceKey = "fav";
    /**
     * Set when a page returns no songs at all, after which onLoadMore requests nothing more.
     */
    private Boolean reachedEnd = false;
    /**
     * False for the first load, so showSongs builds the adapter. It is set by every
     * scroll-triggered load and never reset, so later pages only notify the adapter and may
     * refresh AppState.itemsPrimary.
     */
    private Boolean refreshRequested = false;
    /**
     * Set in onLoadMore before the delayed load, so repeated scroll callbacks do not start
     * overlapping requests.
     */
    private Boolean loading = false;
    /**
     * The next page to request. It starts at 1 and is incremented after every non-empty response,
     * whether or not that response held favourites.
     */
    private int page = 1;

    private CircularProgressBar progressBar;
    private OnlineSongAdapter adapter;
    private NetworkHelper session;
    private AdConfig adController;
    private Preferences preferences;
    private SearchView searchView;
    private EndlessScrollListener scrollListener;

    private void loadSongs() {
        // The network is checked before every request, including chained and retry requests.
        // Without one, no task starts.
        if (session.isNetworkAvailable()) {
            new SongsFetchTask(new SongsCallback() {
                @Override
                public void onStart() {
                    // The progress bar covers only the first load. Later pages append below rows
                    // that stay visible.
                    if (songs.size() == 0) {
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onEnd(String result, String status, String message, ArrayList<Song> list) {
                    if (getActivity() != null) {
                        // Any result other than "1" shows the server error text. With "1", a
                        // status of "-1" opens the unauthorised-access dialog with the server's
                        // message and adds nothing.
                        if (result.equals("1")) {
                            if (status.equals("-1")) {
                                session.showErrorDialog(getString(R.string.error_unauth_access), message);
                            } else {
                                if (list.size() != 0) {
                                    // Keep only the songs saved as favourites
                                    List<String> favIds = Arrays.asList(preferences.getFavorites().split("\\s*,\\s*"));
                                    int before = songs.size();
                                    for (int i = 0; i < list.size(); i++) {
                                        if (favIds.contains(list.get(i).getId()))
                                            songs.add(list.get(i));
                                    }

                                    // Only scroll-triggered loads rewrite the shared playlist, and
                                    // only while this list is the current source. The sticky
                                    // PlaybackRequestEvent with empty arguments is posted after
                                    // the copy.
                                    if (refreshRequested && AppState.currentSourceKey.equals(sourceKey)) {
                                        AppState.itemsPrimary.clear();
                                        AppState.itemsPrimary.addAll(songs);

                                        try {
                                            EventBusHolder.getEventBus().postSticky(new PlaybackRequestEvent("", "", null));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    // page advances even when nothing matched, so the chained call
                                    // below asks for the following page. For example, with no
                                    // favourites on pages 1 and 2 and two on page 3, three
                                    // requests run before showSongs.
                                    page++;
                                    // A page without favourites shows nothing new, so the next one
                                    // is asked for at once.
                                    if (songs.size() == before)
                                        loadSongs();
                                    else
                                        showSongs();
                                } else {
                                    // An empty page ends paging. If rows are already shown,
                                    // updateEmptyState keeps the list visible and the message is
                                    // not displayed.
                                    reachedEnd = true;
                                    emptyMessage = getString(R.string.err_no_songs_found);
                                    updateEmptyState();
                                }
                            }
                        } else {
                            emptyMessage = getString(R.string.err_server);
                            updateEmptyState();
                        }

                        progressBar.setVisibility(View.GONE);
                        // loading is cleared here, when the fragment still has an activity, and
                        // when there is no network. Detached responses leave it true.
                        loading = false;
                    }
                }
            }, session.buildRequestParams("all_songs",
                    page, "", "", "", "", "", "", "", "", "", "", "", "", "", AppState.defaultProfile.getId(), "", null)).execute();
        } else {
            loading = false;
            // scrollListener is assigned in onCreateView before the first loadSongs, so it exists
            // even when the very first call finds no network. Clearing loading lets a later
            // onLoadMore try again.
            scrollListener.resetState();
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
        }
    }

    /**
     * Called only from onEnd after a page added songs. The first call builds and installs the
     * adapter over songs, and later calls only notify it that songs grew.
     */
    private void showSongs() {
        if (!refreshRequested) {
            adapter = new OnlineSongAdapter(getActivity(), songs, new SongClickListener() {
                @Override
                public void onClick() {
                }

                @Override
                public void onItemClick(int position) {
                    // Unlike the download list, a tap here sets AppState.playing to true.
                    AppState.playing = true;
                    if (!AppState.currentSourceKey.equals(sourceKey) || !AppState.itemsPrimary.equals(songs)) {
                        AppState.itemsPrimary.clear();
                        AppState.itemsPrimary.addAll(songs);
                        AppState.currentSourceKey = sourceKey;
                        AppState.playlistChanged = true;
                    }
                    AppState.selectedIndex = position;
                    adController.showAdForSlot(getActivity(), position, "");
                }

                @Override
                public void onSongAction(Song song) {
                    // Downloads use a fresh NetworkHelper from the current context rather than the
                    // session field.
                    NetworkHelper session = new NetworkHelper(getContext());
                    session.downloadSong(song);
                }
            }, "online");

            recyclerView.setAdapter(adapter);
            updateEmptyState();
        } else
            adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_timer:
                ((BaseActivity) getActivity()).showTimerDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * update ui when adapter is empty
     */
    public void updateEmptyState() {
        // Uses the size of songs alone. An error after rows exist therefore leaves the list shown.
        int size = songs.size();
        if (size > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Old content is removed first, so repeated errors never stack several empty views.
            emptyContainer.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView tv = (TextView) view.findViewById(R.id.tv_empty_msg);
            tv.setText(emptyMessage);

            View tryAgain = view.findViewById(R.id.btn_empty_try);

            // All three buttons work here. Retry reruns loadSongs with the unchanged page value,
            // downloads opens DownloadActivity and the music library button opens
            // OfflineMusicActivity.
            tryAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadSongs();
                }
            });

            View downloads = view.findViewById(R.id.btn_empty_downloads);
            downloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    startActivity(intent);
                }
            });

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

    @org.greenrobot.eventbus.Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerChangeEvent event) {
        // The try block covers the case where no adapter exists yet, such as when paging ended
        // before any favourite was found. The sticky event is still removed, so later
        // registrations do not receive it.
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        EventBusHolder.getEventBus().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops other fragments' items. The timer item handled in
        // onOptionsItemSelected exists only in menu_search, which is chosen while
        // AppState.showTimer is true.
        menu.clear();
        int menuId;
            if (AppState.showTimer)
                menuId = R.menu.menu_search;
            else
                menuId = R.menu.menu_search_without_timer;
        inflater.inflate(menuId, menu);

        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItem search = menu.findItem(R.id.menu_search);
        searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }
SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
    @Override
    public boolean onQueryTextChange(String s) {
        // Filtering runs only once an adapter exists and the search view is expanded rather than
        // iconified. It uses the adapter's standard getFilter.
        if (adapter != null && !searchView.isIconified()) {
            adapter.getFilter().filter(s);
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {

        // Returning false leaves submit to SearchView's default handling.
        return false;
    }
};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        session = new NetworkHelper(getActivity());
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

        songs = new ArrayList<>();
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_latest);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_latest);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Disabled nested scrolling keeps the recycler view from passing its scrolls to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        emptyContainer = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView.addOnScrollListener(scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                // The listener's page and totalItemCount arguments are ignored. The fragment's own
                // page counter drives every request.
                if (reachedEnd || loading)
                    return;

                loading = true;
                // A zero-delay post on this thread's Looper runs the load after the current scroll
                // callback has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshRequested = true;
                        loadSongs();
                    }
                }, 0);
            }
        });

        // Created before the initial loadSongs, because each response is filtered against the
        // favourites stored in preferences.
        preferences = new Preferences(getActivity());
        loadSongs();

        return v;
    }
}
