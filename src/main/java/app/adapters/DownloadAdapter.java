/*
 * Binds each shown song to a recycled row: text first, then the picture through Picasso, then
 * either the cover or the equalizer, depending on whether the song is the one PlayerService is
 * playing. Two list fields drive it. allSongs is the caller's list and visibleSongs is what is
 * shown; the filter swaps visibleSongs between that same list and filtered copies. A row tap looks
 * the song up again in allSongs, so the listener gets an index into the full list.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.AppState;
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
 * title and artist and the equalizer on the playing song. It filters by title; the position given
 * to the listener is the song's place in the caller's full list.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.SongHolder> {

    /**
     * Both fields start as the same list object and only differ while a non-empty query's results
     * are published.
     */
    private ArrayList<Song> allSongs, visibleSongs;
    private SongClickListener listener;
    private SongFilter filter;

    /**
     * type names the caller's list ("downloads", ...); the rows look the same for every type.
     */
    public DownloadAdapter(Context context, ArrayList<Song> songs, SongClickListener listener, String type) {
        // The caller fills this same list, so it is never copied.
        this.allSongs = songs;
        this.visibleSongs = songs;
        this.listener = listener;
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
        // position indexes visibleSongs, which may be a filtered copy rather than the caller's
        // list.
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
        // The placeholder shows while loading, and error swaps in the same drawable when a picture
        // fails, for example a stored file that no longer exists.
        creator.placeholder(R.drawable.placeholder_song).error(R.drawable.placeholder_song).into(holder.coverImage);

        // Both branches set both views because holders are recycled: a row that last showed the
        // equalizer keeps that state until it is bound again.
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
                // indexOf looks up the song captured at bind time; Song defines no equals, so it
                // finds that same object at its first position. Example: full list [A, B, C]
                // filtered to [C], tapping row 0 gives 2.
                listener.onItemClick(allSongs.indexOf(song));
            }
        });
    }

    private boolean isPlaying(Song song) {
        // Matches by id, not by object, because AppState.itemsPrimary may hold other Song
        // instances; the size check keeps get from reading past the end when selectedIndex is
        // stale.
        return PlayerService.isPlaying() && AppState.selectedIndex < AppState.itemsPrimary.size()
                && AppState.itemsPrimary.get(AppState.selectedIndex).getId().equals(song.getId());
    }

    /**
     * Built on first use and reused afterwards, so every query goes through one Filter instance.
     */
    public Filter getSearchFilter() {
        if (filter == null)
            filter = new SongFilter();
        return filter;
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        View songContainer;
        TextView nameText, artistText;
        ImageView coverImage;
        EqualizerView equalizer;

        SongHolder(View v) {
            super(v);
            songContainer = v.findViewById(R.id.ll_songlist);
            nameText = v.findViewById(R.id.tv_songlist_name);
            artistText = v.findViewById(R.id.tv_songlist_cat);
            coverImage = v.findViewById(R.id.iv_songlist);
            equalizer = v.findViewById(R.id.equalizer_view);
        }
    }

    private class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Both the query and each title are lower-cased, so matching ignores case; a null
            // constraint counts as an empty query.
            String query = constraint == null ? "" : constraint.toString().toLowerCase();
            ArrayList<Song> found = new ArrayList<>();
            if (query.length() == 0) {
                // An empty query hands back the caller's list itself, so later changes the caller
                // makes to it show up again.
                found = allSongs;
            } else {
                for (Song song : allSongs) {
                    // A song with a null title never matches a non-empty query.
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
            // Runs on the main thread after performFiltering; the shown list is replaced by
            // reference, then every row is redrawn.
            visibleSongs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }
}
