/*
 * Shows albums in a RecyclerView as square cover tiles with titles, and shows a loading row for
 * each null entry. The adapter keeps two list references. allAlbums is the full set and
 * visibleAlbums is what gets drawn, and both start as the list passed in. AlbumFilter builds a
 * name-matched subset from allAlbums, and publishResults swaps that subset into visibleAlbums.
 * Every position-based method therefore reads the current filtered list. Cover images are loaded
 * by Picasso with a placeholder drawable.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.xity_90.R;

import java.util.ArrayList;

import app.models.EqualizerChangeEvent;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * Side length in pixels of each square cover, taken once in the constructor from
     * NetworkHelper.getColumnWidth.
     */
    private int imageSize = 0;
    private Boolean hideArtist;
    /**
     * allAlbums is not reassigned after construction and is the source for every filter pass.
     * visibleAlbums is replaced by each filter result. Null entries stand for loading rows.
     */
    private ArrayList<EqualizerChangeEvent> allAlbums, visibleAlbums;
    private AlbumFilter filter;

    public AlbumAdapter(Context context, ArrayList<EqualizerChangeEvent> visibleAlbums, Boolean hideArtist) {
        this.visibleAlbums = visibleAlbums;
        this.hideArtist = hideArtist;
        // Both fields share one list object at first, so a non-empty filter is what gives
        // visibleAlbums a list of its own.
        this.allAlbums = visibleAlbums;
        imageSize = new NetworkHelper(context).getColumnWidth(2, 5);
    }

    /**
     * Reads from the visible list, so a position taken from a filtered view maps to the filtered
     * album, not to the full list.
     */
    public EqualizerChangeEvent getAlbum(int position) {
        return visibleAlbums.get(position);
    }

    @Override
    public int getItemCount() {
        return visibleAlbums.size();
    }

    /**
     * Ids equal the row position, so an album gets a different id once filtering moves it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 1 is an album row and 0 is a loading row for a null entry; onCreateViewHolder
        // inflates the matching layout for each.
        if (visibleAlbums.get(position) != null)
            return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumHolder) {
            AlbumHolder viewHolder = (AlbumHolder) holder;
            // Layout params are set on every bind so a recycled holder always gets the square
            // size, e.g. 300 by 300 when imageSize is 300.
            viewHolder.coverView.setLayoutParams(new RelativeLayout.LayoutParams(imageSize, imageSize));
            viewHolder.titleView.setText(visibleAlbums.get(position).getName());

            viewHolder.coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestCreator creator = Picasso.get().load(visibleAlbums.get(position).getImage());
            creator.placeholder(R.drawable.placeholder_song);
            creator.into(viewHolder.coverView);

            viewHolder.titleView.setTypeface(viewHolder.titleView.getTypeface(), Typeface.BOLD);

            // hideArtist is unboxed here, so it must not be null. The artist line is made visible
            // only when it is false.
            if (!hideArtist) {
                viewHolder.artistView.setVisibility(View.VISIBLE);
                viewHolder.artistView.setText(visibleAlbums.get(holder.getAdapterPosition()).getArtist());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.layout_albums, parent, false);
            return new AlbumHolder(v);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(v);
        }
    }

    /**
     * Creates the filter on first use and then reuses it, so one Filter instance serves every
     * search.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new AlbumFilter();
        }
        return filter;
    }

    class AlbumHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView artistView;
        RoundedImageView coverView;

        AlbumHolder(View v) {
            super(v);
            artistView = (TextView) v.findViewById(R.id.tv_album_artist);
            titleView = (TextView) v.findViewById(R.id.tv_album_name);
            coverView = (RoundedImageView) v.findViewById(R.id.iv_albums);
        }
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
     * visibleAlbums is only swapped where RecyclerView reads it.
     */
    private class AlbumFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing both the query and each name makes the match case-insensitive, e.g. "ro"
            // matches "Rock Hits". A null constraint would throw here, so callers must pass a
            // string, even an empty one.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<EqualizerChangeEvent> filteredItems = new ArrayList<>();
                for (int i = 0, l = allAlbums.size(); i < l; i++) {
                    EqualizerChangeEvent album = allAlbums.get(i);
                    // Null loading entries are skipped, so a filtered list never contains a
                    // progress row.
                    if (album != null && album.getName().toLowerCase().contains(constraint))
                        filteredItems.add(allAlbums.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    // An empty query restores the full list object itself, not a copy.
                    result.values = allAlbums;
                    result.count = allAlbums.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast matches what performFiltering stores in values: either a new filtered list
            // or allAlbums.
            visibleAlbums = (ArrayList<EqualizerChangeEvent>) results.values;
            notifyDataSetChanged();
        }
    }
}
