/*
 * Binds playlists from visiblePlaylists to recycled grid cells and resolves every tap back to
 * allPlaylists. A cell tap maps its current adapter position through fullPosition before calling
 * the listener. The more button opens a one-item popup whose delete removes the playlist through
 * DataLoader and from the lists, then notifies the listener. The filter swaps visiblePlaylists
 * between the caller's list and filtered copies, while getItem always reads the full list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.DataLoader;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.xity_90.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

import app.listeners.SongClickListener;
import app.models.PlaybackRequestEvent;

/**
 * Grid of playlists: name, song count and the first song's picture as the cover. It filters by
 * name; positions given to the listener and to getItem are positions in the caller's full list,
 * so they stay right while a search is shown. Only offline playlists exist, so isOnline changes
 * nothing.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistHolder> {

    /**
     * Item id checked in the popup's click handler; it is the only item added to that menu.
     */
    private static final int MENU_DELETE = 1;

    private Context context;
    private ArrayList<PlaybackRequestEvent> allPlaylists, visiblePlaylists;
    private SongClickListener listener;
    private DataLoader dataLoader;
    private PlaylistFilter filter;
    /**
     * Side of each square cover in pixels, computed once in the constructor from getColumnWidth(2,
     * 5) and applied on every bind.
     */
    private int imageSize;

    public PlaylistAdapter(Context context, ArrayList<PlaybackRequestEvent> playlists, SongClickListener listener, Boolean isOnline) {
        this.context = context;
        // The caller refills this same list in place, so the full list is never copied.
        this.allPlaylists = playlists;
        this.visiblePlaylists = playlists;
        this.listener = listener;
        this.dataLoader = new DataLoader(context);
        imageSize = new NetworkHelper(context).getColumnWidth(2, 5);
    }

    /**
     * The playlist at a position of the full list (the position the listener was given).
     */
    public PlaybackRequestEvent getItem(int position) {
        return allPlaylists.get(position);
    }

    @Override
    public int getItemCount() {
        return visiblePlaylists.size();
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_playlist, parent, false);
        return new PlaylistHolder(v);
    }

    @Override
    public void onBindViewHolder(final PlaylistHolder holder, int position) {
        PlaybackRequestEvent playlist = visiblePlaylists.get(position);
        holder.nameView.setText(playlist.getName());
        // A playlist whose songs list is null counts as 0 songs and gets no cover picture.
        int count = playlist.getSongs() == null ? 0 : playlist.getSongs().size();
        holder.countView.setText(context.getString(R.string.song_count, count));

        // The cover's layout params are replaced on each bind to make it imageSize by imageSize,
        // and CENTER_CROP fills that square without stretching.
        holder.coverView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
        holder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only the first song's picture is used. A playlist of 3 songs whose first song has a
        // stored file path shows that file; an empty playlist passes null and gets the
        // placeholder.
        String image = count > 0 ? playlist.getSongs().get(0).getImage() : null;
        loadImage(image).placeholder(R.drawable.placeholder_song).into(holder.coverView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, because items may have moved
                // since binding. An unbound holder gives -1, fullPosition returns -1 and the tap
                // is dropped.
                int index = fullPosition(holder.getAdapterPosition());
                if (index >= 0) {
                    listener.onItemClick(index);
                }
            }
        });

        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current position is passed on, and showMenu checks its range before opening
                // anything.
                showMenu(v, holder.getAdapterPosition());
            }
        });
    }

    /**
     * Picasso reads a link or a content URI as given, and a stored picture as a file.
     */
    static RequestCreator loadImage(String image) {
        // The literal text "null" is treated like a missing picture, so it also falls back to the
        // placeholder drawable.
        if (image == null || image.trim().isEmpty() || image.equals("null")) {
            return Picasso.get().load(R.drawable.placeholder_song);
        }
        // Anything with a scheme separator is passed as a string, for example an http link or a
        // content URI; everything else is read as a file path.
        if (image.contains("://")) {
            return Picasso.get().load(image);
        }
        return Picasso.get().load(new File(image));
    }

    private int fullPosition(int visiblePosition) {
        // Out-of-range positions, including RecyclerView.NO_POSITION (-1), map to -1.
        if (visiblePosition < 0 || visiblePosition >= visiblePlaylists.size()) {
            return -1;
        }
        // indexOf uses equals, which PlaybackRequestEvent leaves as identity, so the same object
        // is found: full [A, B, C] filtered to [B, C] maps visible 1 to full 2.
        return allPlaylists.indexOf(visiblePlaylists.get(visiblePosition));
    }

    /**
     * The range is checked here and the position is captured; the delete item reads
     * visiblePlaylists at that index when it is tapped.
     */
    private void showMenu(View anchor, final int visiblePosition) {
        if (visiblePosition < 0 || visiblePosition >= visiblePlaylists.size()) {
            return;
        }
        PopupMenu popup = new PopupMenu(context, anchor);
        popup.getMenu().add(Menu.NONE, MENU_DELETE, Menu.NONE, context.getString(R.string.delete));
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == MENU_DELETE) {
                removePlaylist(visiblePlaylists.get(visiblePosition));
                return true;
            }
            // Other ids return false, so the click is left unhandled by this listener.
            return false;
        });
        popup.show();
    }

    /**
     * Deletes the playlist from the database and from the shown lists, then tells the listener.
     */
    private void removePlaylist(PlaybackRequestEvent playlist) {
        // The stored playlist is removed before the in-memory lists are changed.
        dataLoader.removePlaylist(playlist.getId());
        allPlaylists.remove(playlist);
        // This is a reference check. With no search active, both fields are one list and the first
        // remove already covered it; a filtered copy needs its own remove.
        if (visiblePlaylists != allPlaylists) {
            visiblePlaylists.remove(playlist);
        }
        // The adapter redraws the shorter list before the listener's onListChanged runs.
        notifyDataSetChanged();
        listener.onListChanged();
    }

    /**
     * Built on first use and reused for every later query.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new PlaylistFilter();
        }
        return filter;
    }

    static class PlaylistHolder extends RecyclerView.ViewHolder {
        ImageView coverView, moreView;
        TextView nameView, countView;

        PlaylistHolder(View v) {
            super(v);
            coverView = v.findViewById(R.id.iv_playlist);
            moreView = v.findViewById(R.id.iv_playlist_more);
            nameView = v.findViewById(R.id.tv_playlist_name);
            countView = v.findViewById(R.id.tv_playlist_count);
        }
    }

    private class PlaylistFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes empty, and both sides are lower-cased so matching ignores
            // case.
            String query = constraint == null ? "" : constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (query.length() > 0) {
                ArrayList<PlaybackRequestEvent> filtered = new ArrayList<>();
                for (PlaybackRequestEvent playlist : allPlaylists) {
                    // Playlists with a null name never match a non-empty query.
                    if (playlist.getName() != null && playlist.getName().toLowerCase().contains(query)) {
                        filtered.add(playlist);
                    }
                }
                result.values = filtered;
                result.count = filtered.size();
            } else {
                // An empty query returns the caller's list itself, so both fields point to one
                // list again.
                result.values = allPlaylists;
                result.count = allPlaylists.size();
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; it replaces the shown list by reference and redraws every
            // cell.
            visiblePlaylists = (ArrayList<PlaybackRequestEvent>) results.values;
            notifyDataSetChanged();
        }
    }
}
