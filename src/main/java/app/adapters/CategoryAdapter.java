/*
 * Shows artists in a RecyclerView as round cover images with their names, and shows a loading row
 * for each null entry. visibleArtists and allArtists start as the same list. CategoryFilter
 * matches artist names against a query and publishResults swaps the result into visibleArtists,
 * which every position-based method reads. Images are loaded by Picasso with an artist
 * placeholder, at a square size computed once from NetworkHelper.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.xity_90.R;

import java.util.ArrayList;

import app.models.Artist;

public class CategoryAdapter extends RecyclerView.Adapter {

    /**
     * Side of each square cover and card in pixels; half of it becomes the corner radius.
     */
    private int imageSize = 0;
    /**
     * allArtists is the unfiltered source for searches, and visibleArtists is what the list shows.
     * Null entries mark loading rows.
     */
    private ArrayList<Artist> visibleArtists, allArtists;
    private CategoryFilter filter;

    public CategoryAdapter(Context context, ArrayList<Artist> visibleArtists) {
        this.visibleArtists = visibleArtists;
        this.allArtists = visibleArtists;
        imageSize = new NetworkHelper(context).getColumnWidth(3, 20);
    }

    /**
     * Position indexes the visible list, so after a search it returns the filtered artist at that
     * row.
     */
    public Artist getArtist(int position) {
        return visibleArtists.get(position);
    }

    @Override
    public int getItemCount() {
        return visibleArtists.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just the row position, so they change when filtering reorders the rows.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-null artist gets type 1 and the cat layout; null gets type 0 and the progress
        // layout.
        if (visibleArtists.get(position) != null)
            return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryHolder) {
            CategoryHolder viewHolder = (CategoryHolder) holder;
            // Icon and overlay are hidden on every bind, so a recycled holder never shows them.
            viewHolder.iconImage.setVisibility(View.GONE);
            viewHolder.overlayView.setVisibility(View.GONE);
            viewHolder.coverImage.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
            // Card and image both take the same square size on each bind, so recycled holders
            // cannot keep an old size.
            viewHolder.cardView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
            // A radius of half the side turns the square card and image into circles; the division
            // is integer, e.g. imageSize 201 gives radius 100.
            viewHolder.cardView.setRadius(imageSize / 2);
            viewHolder.coverImage.setCornerRadius(imageSize / 2);
            viewHolder.titleText.setText(visibleArtists.get(position).getName());

            viewHolder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RequestCreator creator = Picasso.get().load(visibleArtists.get(position).getImage());
            creator.placeholder(R.drawable.placeholder_artist);
            creator.into(viewHolder.coverImage);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        if (viewType == 1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.layout_cat, parent, false);
            return new CategoryHolder(v);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(v);
        }
    }

    /**
     * Lazily creates one CategoryFilter and returns the same instance on later calls.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new CategoryFilter();
        }
        return filter;
    }

    /**
     * Looks up each row view once when the holder is created, so binds only set values.
     */
    class CategoryHolder extends RecyclerView.ViewHolder {

        ImageView iconImage;
        LinearLayout container;
        CardView cardView;
        TextView titleText;
        RoundedImageView coverImage;
        View overlayView;

        CategoryHolder(View v) {
            super(v);
            titleText = (TextView) v.findViewById(R.id.tv_cat);
            coverImage = (RoundedImageView) v.findViewById(R.id.iv_cat);
            iconImage = (ImageView) v.findViewById(R.id.iv);
            cardView = (CardView) v.findViewById(R.id.cv_cat);
            container = (LinearLayout) v.findViewById(R.id.ll);
            overlayView = v.findViewById(R.id.view_cat);
        }
    }

    /**
     * Holder for loading rows, inflated when getItemViewType returns 0.
     */
    private static class ProgressHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    private class CategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Query and names are both lowercased for a case-insensitive substring match, e.g.
            // "jo" matches "John". The constraint must not be null, or toString throws.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Artist> filteredItems = new ArrayList<>();
                for (int i = 0, l = allArtists.size(); i < l; i++) {
                    Artist artist = allArtists.get(i);
                    // Null loading entries are dropped from any non-empty search result.
                    if (artist != null && artist.getName().toLowerCase().contains(constraint))
                        filteredItems.add(allArtists.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    // With an empty query the full list itself, not a copy, becomes the result.
                    result.values = allArtists;
                    result.count = allArtists.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; after the swap the whole list is redrawn, since positions may
            // all have shifted.
            visibleArtists = (ArrayList<Artist>) results.values;
            notifyDataSetChanged();
        }
    }
}
