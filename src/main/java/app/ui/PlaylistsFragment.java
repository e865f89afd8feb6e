/*
 * Shows the user's playlists from DataLoader in a two-column grid. The user can add one through a
 * dialog, and SongByOFFPlaylistActivity opens for a tapped playlist after adController's ad slot
 * finishes. The fragment's own playlists list is handed to the adapter, and each change clears it
 * and refills it from DataLoader before notifying the adapter and calling updateEmptyState.
 * onCreateView does the first fill and builds the adapter. Later refills come from
 * setUserVisibleHint when the page turns visible and from every onResume after the first.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PlaylistAdapter;
import app.common.listeners.PlaylistListener;
import app.listeners.SongClickListener;
import app.models.PlaybackRequestEvent;

import com.evdevex.utils.AdConfig;
import com.evdevex.utils.DataLoader;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.xity_90.DownloadActivity;
import com.evdevex.xity_90.R;
import com.evdevex.xity_90.SongByOFFPlaylistActivity;

import java.util.ArrayList;

public class PlaylistsFragment extends Fragment {
    private PlaylistAdapter adapter;
    private DataLoader playlistManager;
    private Button addButton;
    /**
     * Handed to the adapter in onCreateView and afterwards only refilled in place with clear and
     * addAll, never reassigned, so the adapter keeps working on this object.
     */
    private ArrayList<PlaybackRequestEvent> playlists;
    private RecyclerView recyclerView;
    private FrameLayout emptyView;
    private SearchView searchView;

    private AdConfig adController;
    /**
     * False until the first onResume. That call comes after onCreateView has already filled the
     * list, so it skips the reload.
     */
    private Boolean resumed = false;

    public static PlaylistsFragment newInstance(int page) {
        PlaylistsFragment fragment = new PlaylistsFragment();
        return fragment;
    }

    /**
     * Builds a title-less dialog with a name field, an add button and a close icon. A name that is
     * empty after trimming does nothing and leaves the dialog open. Any other name is passed
     * untrimmed to addPlaylist, and the list is replaced by the result; for example "  Rock "
     * passes the check as "Rock" but is passed on with its spaces.
     */
    private void showAddPlaylistDialog() {

        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);
        final EditText input = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView button_close = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        Button button_add = (Button) dialog.findViewById(R.id.button_addplay_add);
        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!input.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // addPlaylist's return value is used as the new contents, so no separate
                    // getPlaylists call is needed.
                    playlists.addAll(playlistManager.addPlaylist(input.getText().toString(),false));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });

        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // A transparent window background means only the inflated layout draws.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // show keyboard
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Focus object and show keyboard
                input.requestFocus();
                // Posting to the main looper runs this after show() has returned, so the field is
                // attached when focus and the keyboard are requested. Flag 0 asks for no extra
                // show options.
                inputMethodManager.showSoftInput(input, 0);
            }
        });
    }

    /**
     * Chooses grid or empty view from the size of the fragment's own list. For an empty list it
     * removes the old error layout and inflates a new one, hides the retry and music-library
     * buttons, and makes the downloads button open DownloadActivity. The adapter also triggers it
     * through onListChanged.
     */
    private void updateEmptyState() {
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyView.removeAllViews();
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = li.inflate(R.layout.layout_err_nodata, null);
            ((TextView) v.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reloads whenever the fragment becomes visible, but only after onCreateView has built the adapter
        // and the list.
        if (isVisibleToUser && adapter != null) {
            // Reloads from DataLoader in place so the adapter, which holds this list, sees the new
            // rows after the notify.
            playlists.clear();
            playlists.addAll(playlistManager.getPlaylists(false));
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // The first call only sets resumed, because onCreateView has just loaded the list. Every later call
        // reloads from DataLoader.
        if (resumed && adapter != null) {
            playlists.clear();
            playlists.addAll(playlistManager.getPlaylists(false));
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            resumed = true;
        }
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // menu.clear() first drops items other pages added; super runs after the search item is
        // set up.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs only while searchView.isIconified() is false. Returning true consumes the
            // change.
            if (adapter != null && !searchView.isIconified()) {
                // Filter.filter finishes on a background pass and publishes later; the notify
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

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("Orvin","6");
        View v = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        // Created before the first fill below and kept for every later reload and add.
        playlistManager = new DataLoader(getActivity());
        new NetworkHelper(getActivity());
        adController = new AdConfig();
        adController.setInterAdListener(new PlaylistListener() {
            @Override
            public void onAdFinished(int pos, String type) {
                // The extra is the adapter's item at the grid position given to showAdForSlot; its
                // type must suit a Parcelable or Serializable putExtra overload for this line to
                // compile.
                Intent i = new Intent(getActivity(), SongByOFFPlaylistActivity.class);
                i.putExtra("item", adapter.getItem(pos));
                startActivity(i);
            }
        });

        // First fill. The first onResume relies on it and does not reload.
        playlists = new ArrayList<>();
        playlists.addAll(playlistManager.getPlaylists(false));

        addButton = (Button) v.findViewById(R.id.button_add_myplaylist);

        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_myplaylist);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the grid does not share its scrolls with a nested-scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddPlaylistDialog();
            }
        });

        // onListChanged keeps the empty view in step when the adapter changes the list. Item taps
        // go through adController with an empty type.
        adapter = new PlaylistAdapter(getActivity(), playlists, new SongClickListener() {
            @Override
            public void onListChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int position) {
                adController.showAdForSlot(getActivity(),position,"");
            }
        }, false);
        recyclerView.setAdapter(adapter);
        // Sets the first grid-or-empty state here, since the first onResume only sets resumed.
        updateEmptyState();
        setHasOptionsMenu(true);

        return v;
    }
}
