/*
 * Shows backend songs in a RecyclerView and loads pages through SongsFetchTask. The first load
 * starts in onCreateView, and later loads come from the endless scroll listener. Each successful
 * page is appended to songs, advances page and refreshes the adapter. The loading flag keeps one
 * request running at a time, and reachedEnd stops scroll paging once a page comes back empty. The
 * fragment listens on the event bus only between onStart and onStop, and the search menu filters
 * the adapter.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.AppState;
import com.evdevex.utils.EndlessScrollListener;
import com.evdevex.utils.EventBusHolder;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.xity_90.BaseActivity;
import com.evdevex.xity_90.DownloadActivity;
import com.evdevex.xity_90.OfflineMusicActivity;
import com.evdevex.xity_90.R;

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
 * The backend's whole song list ("all_songs"), loaded page by page with endless scrolling. It is
 * the dashboard's songs tab and the drawer's "all songs" screen.
 */
public class SongsFragment extends Fragment {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private SearchView searchView;

    /**
     * One list shared with the adapter and with playFrom. It is only appended to, never replaced,
     * so those references stay valid.
     */
    private ArrayList<Song> songs;
    private OnlineSongAdapter adapter;
    private NetworkHelper session;
    /**
     * Text for the empty view, set by the latest outcome: no connection, server error or no songs.
     */
    private String emptyMessage;
    /**
     * Compared with AppState.currentSourceKey to tell whether the list being played is this one.
     */
    private final String sourceKey = "online";
    /**
     * Next page to request, starting at 1. It advances only after a non-empty success, so a failed
     * page is retried with the same number.
     */
    private int page = 1;
    /**
     * Once true, scrolling no longer starts loads; the retry button calls loadSongs directly and
     * is not blocked by it.
     */
    private boolean reachedEnd = false;
    /**
     * True from the moment a load is scheduled until its answer arrives.
     */
    private boolean loading = false;
    private EndlessScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        session = new NetworkHelper(getActivity());

        songs = new ArrayList<>();
        emptyMessage = getString(R.string.err_no_songs_found);
        progressBar = v.findViewById(R.id.pb_latest);
        emptyContainer = v.findViewById(R.id.fl_empty);
        recyclerView = v.findViewById(R.id.rv_latest);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Taps hand the whole list, this fragment's source key and the position to
        // BaseActivity.playFrom; the song action hands the song to NetworkHelper.downloadSong.
        adapter = new OnlineSongAdapter(getActivity(), songs, new SongClickListener() {
            @Override
            public void onItemClick(int position) {
                ((BaseActivity) getActivity()).playFrom(songs, sourceKey, position, true);
            }

            @Override
            public void onSongAction(Song song) {
                session.downloadSong(song);
            }
        }, "online");
        recyclerView.setAdapter(adapter);

        // loadSongs reads the field page, which counts only successful pages, not the page
        // argument this callback receives.
        recyclerView.addOnScrollListener(scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (reachedEnd || loading)
                    return;
                // Set before posting, so scroll callbacks that arrive before the posted run are
                // dropped by the check above.
                loading = true;
                // The load leaves the scroll callback: the adapter must not change during it.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        loadSongs();
                    }
                });
            }
        });

        loadSongs();
        return v;
    }

    private void loadSongs() {
        // Offline: loading is cleared so a later scroll or retry can start, the scroll listener's
        // state is reset, and the empty view shows the connection message.
        if (!session.isNetworkAvailable()) {
            loading = false;
            scrollListener.resetState();
            emptyMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            return;
        }
        // Set here too, because the first load and the retry button reach this method without
        // going through the scroll callback.
        loading = true;
        new SongsFetchTask(new SongsCallback() {
            @Override
            public void onStart() {
                // The spinner replaces the list only on the first page; later pages load while the
                // list stays visible.
                if (songs.size() == 0) {
                    emptyContainer.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onEnd(String result, String status, String message, ArrayList<Song> list) {
                // Cleared before the activity check, so a reply that arrives after detaching
                // cannot leave the flag stuck.
                loading = false;
                // The answer can come after the fragment has left its activity.
                if (getActivity() == null)
                    return;
                progressBar.setVisibility(View.GONE);
                // Cases are checked in order: no usable reply, unauthorised, empty page, then
                // success. Example: page 3 coming back empty sets reachedEnd, but songs still
                // holds pages 1 and 2, so the list stays visible.
                if (!result.equals("1")) {
                    emptyMessage = getString(R.string.err_server);
                } else if (status.equals("-1")) {
                    // An unauthorised reply shows a dialog and leaves page and songs unchanged.
                    session.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else if (list.size() == 0) {
                    reachedEnd = true;
                    emptyMessage = getString(R.string.err_no_songs_found);
                } else {
                    songs.addAll(list);
                    page++;
                    // A list that is playing grows with its new page, so next goes on into it.
                    if (AppState.currentSourceKey.equals(sourceKey)) {
                        // Cleared and refilled with the whole list so its indexes line up with
                        // songs: 20 playing songs plus a 20-song page become 40.
                        AppState.itemsPrimary.clear();
                        AppState.itemsPrimary.addAll(songs);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Runs after every outcome, so the list or the message always reflects the current
                // songs.
                updateEmptyState();
            }
        }, session.buildRequestParams("all_songs", page, "", "", "", "", "", "", "", "", "", "", "", "", "",
                AppState.defaultProfile.getId(), "", null)).execute();
    }

    /**
     * The list when it has songs; else the message with retry, downloads and music library.
     */
    private void updateEmptyState() {
        // With any songs loaded, the list is shown and emptyMessage is ignored, even after a
        // failure.
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        // The empty view is rebuilt on every call; clearing first keeps repeated calls from
        // stacking copies.
        emptyContainer.removeAllViews();

        // Inflated with no parent, so the root's layout params from XML are not applied; the lint
        // warning is suppressed for that.
        @SuppressLint("InflateParams") View view = getLayoutInflater().inflate(R.layout.layout_err_nodata, null);
        ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
        view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry calls loadSongs directly, skipping the reachedEnd and loading checks of
                // the scroll path.
                loadSongs();
            }
        });
        view.findViewById(R.id.btn_empty_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DownloadActivity.class));
            }
        });
        view.findViewById(R.id.btn_empty_music_lib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OfflineMusicActivity.class));
            }
        });
        emptyContainer.addView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means events arrive only while the
        // fragment is started; a sticky event posted meanwhile is delivered on the next register.
        EventBusHolder.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        EventBusHolder.getEventBus().unregister(this);
        super.onStop();
    }

    /**
     * The playing song changed: the equalizer moves to its row.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEqualizerChange(EqualizerChangeEvent event) {
        // Redraws every row so the adapter can move the equalizer to the new playing song.
        adapter.notifyDataSetChanged();
        // Removing the sticky event stops it from being delivered again on the next register,
        // including to any other subscriber registering later.
        EventBusHolder.getEventBus().removeStickyEvent(event);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items already in the menu so the fragment's own menu is not added on top of them.
        menu.clear();
        // AppState.showTimer chooses the menu variant that includes the timer item.
        inflater.inflate(AppState.showTimer ? R.menu.menu_search : R.menu.menu_search_without_timer, menu);
        MenuItem search = menu.findItem(R.id.menu_search);
        searchView = (SearchView) search.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Text changes while the search view is collapsed do not filter, so the shown list
                // is left as it is.
                if (!searchView.isIconified()) {
                    adapter.getFilter().filter(s);
                }
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The timer item opens BaseActivity's timer dialog; every other item goes to the default
        // handling.
        if (item.getItemId() == R.id.menu_timer) {
            ((BaseActivity) getActivity()).showTimerDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
