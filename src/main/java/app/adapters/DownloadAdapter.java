package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.AppState;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.xity_90.BaseActivity;
import com.evdevex.xity_90.PlayerService;
import com.evdevex.xity_90.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

import app.listeners.SongClickListener;
import app.models.Song;
import es.claucookie.miniequalizerlibrary.EqualizerView;

/**
 * Rows of songs kept on the device (downloads, the music library, offline playlists): picture,
 * title and artist, the equalizer on the playing song and a share/description menu. It filters by
 * title; the position given to the listener is the song's place in the caller's full list.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.SongHolder> {

    private Context context;
    private ArrayList<Song> allSongs, visibleSongs;
    private SongClickListener listener;
    private NetworkHelper utils;
    private SongFilter filter;

    /**
     * type names the caller's list ("downloads", ...); the rows look the same for every type.
     */
    public DownloadAdapter(Context context, ArrayList<Song> songs, SongClickListener listener, String type) {
        this.context = context;
        // The caller fills this same list, so it is never copied.
        this.allSongs = songs;
        this.visibleSongs = songs;
        this.listener = listener;
        this.utils = new NetworkHelper(context);
    }

    @Override
    public int getItemCount() {
        return visibleSongs.size();
    }

    @Override
    public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_download_song, parent, false);
        return new SongHolder(v);
    }

    @Override
    public void onBindViewHolder(final SongHolder holder, int position) {
        final Song song = visibleSongs.get(position);
        holder.nameText.setText(song.getTitle());
        holder.artistText.setText(song.getArtist());

        // The picture is a link, a content URI or a plain path of a file on the device.
        String image = song.getImage();
        RequestCreator creator;
        if (image == null || image.trim().isEmpty())
            creator = Picasso.get().load(R.drawable.placeholder_song);
        else if (image.contains("://"))
            creator = Picasso.get().load(image);
        else
            creator = Picasso.get().load(new File(image));
        creator.placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(holder.coverImage);

        if (isPlaying(song)) {
            holder.coverImage.setVisibility(View.GONE);
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.equalizer.a();
        } else {
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.equalizer.setVisibility(View.GONE);
            holder.equalizer.e();
        }

        holder.songContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(allSongs.indexOf(song));
            }
        });

        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(holder.optionButton, song);
            }
        });
    }

    private boolean isPlaying(Song song) {
        return PlayerService.isPlaying() && AppState.selectedIndex < AppState.itemsPrimary.size()
                && AppState.itemsPrimary.get(AppState.selectedIndex).getId().equals(song.getId());
    }

    /**
     * Share, and the description of the playing song when this list is in a player screen.
     */
    private void showPopupMenu(ImageView view, final Song song) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context,
                utils.isDarkMode() ? R.style.PopupMenuDark : R.style.PopupMenuLight);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_song_offline, popupMenu.getMenu());
        popupMenu.getMenu().findItem(R.id.popup_base_desc)
                .setVisible(context instanceof BaseActivity && AppState.itemsPrimary.size() > 0);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_share)
                    utils.shareSong(song, false);
                else if (item.getItemId() == R.id.popup_base_desc)
                    ((BaseActivity) context).showSongDescription();
                return true;
            }
        });
        popupMenu.show();
    }

    public Filter getSearchFilter() {
        if (filter == null)
            filter = new SongFilter();
        return filter;
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        View songContainer;
        TextView nameText, artistText;
        ImageView coverImage, optionButton;
        EqualizerView equalizer;

        SongHolder(View v) {
            super(v);
            songContainer = v.findViewById(R.id.ll_songlist);
            nameText = v.findViewById(R.id.tv_songlist_name);
            artistText = v.findViewById(R.id.tv_songlist_cat);
            coverImage = v.findViewById(R.id.iv_songlist);
            optionButton = v.findViewById(R.id.iv_songlist_option);
            equalizer = v.findViewById(R.id.equalizer_view);
        }
    }

    private class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String query = constraint == null ? "" : constraint.toString().toLowerCase();
            ArrayList<Song> found = new ArrayList<>();
            if (query.length() == 0) {
                found = allSongs;
            } else {
                for (Song song : allSongs) {
                    if (song.getTitle() != null && song.getTitle().toLowerCase().contains(query))
                        found.add(song);
                }
            }
            FilterResults results = new FilterResults();
            results.values = found;
            results.count = found.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            visibleSongs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }
}
