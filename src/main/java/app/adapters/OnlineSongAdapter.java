/*
 * Lists online songs with title, cover, view and download counts, rating and category, shows a
 * loading row for each null entry, and routes row actions to a SongClickListener. A tap on a row
 * reports the song's index in the full allSongs list. The download button and popup menu act on
 * the song at its visible position. Favorites live in Preferences as one comma-separated id string
 * that isFavorite reads and toggleFavorite rewrites. AppState flags decide whether download
 * controls and native ad slots appear, and PlayerService with AppState decides which row shows the
 * equalizer instead of its cover.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.evdevex.utils.AppState;
import com.evdevex.utils.DataLoader;
import com.evdevex.utils.NetworkHelper;
import com.evdevex.utils.Preferences;
import com.evdevex.xity_90.BaseActivity;
import com.evdevex.xity_90.PlayerService;
import com.evdevex.xity_90.R;

import app.listeners.SongClickListener;
import app.models.Song;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class OnlineSongAdapter extends RecyclerView.Adapter {

    private SongFilter filter;
    /**
     * allSongs is the unfiltered source used by searches and by findSongIndex; visibleSongs is
     * what the rows show and is replaced by each filter result.
     */
    private ArrayList<Song> allSongs, visibleSongs;
    private Context context;
    private List<com.google.android.gms.ads.formats.g_2> nativeAds = new ArrayList<>();
    private Preferences preferences;
    private SongClickListener listener;
    private NetworkHelper utils;
    /**
     * Must be true together with AppState.nativeAdsEnabled before onBindViewHolder touches any ad
     * slot.
     */
    private Boolean adsEnabled = false;
    /**
     * Answers whether a song id is already downloaded; it drives both the popup menu choice and
     * the download button.
     */
    private DataLoader downloadManager;

    public OnlineSongAdapter(Context context, ArrayList<Song> songs, SongClickListener songClickListener, String downloadPath) {
        this.visibleSongs = songs;
        this.allSongs = songs;
        this.context = context;
        this.preferences = new Preferences(context);
        this.listener = songClickListener;
        utils = new NetworkHelper(this.context);
        downloadManager = new DataLoader(context);
    }

    /**
     * Linear search of allSongs by id. It returns 0 when no id matches, so an unknown id resolves
     * to the first song. songID must not be null, since equals is called on it.
     */
    private int findSongIndex(String songID) {
        int index = 0;

        for (int i = 0, size = allSongs.size(); i < size; ++i) {
            Song song = allSongs.get(i);
            if (songID.equals(song.getId())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Chooses one of four menu layouts from two yes-or-no states, downloaded and favorite. For
     * example, a downloaded song that is not a favorite gets
     * popup_song_without_fav_without_download. position is the visible index when the menu opens
     * and is reused by every item click.
     */
    private void showPopupMenu(ImageView view, final int position) {
        ContextThemeWrapper wrapper;
        // The popup takes its light or dark style from a theme wrapper around the context,
        // matching the app's current mode.
        if (utils.isDarkMode())
            wrapper = new ContextThemeWrapper(context, R.style.PopupMenuDark);
        else
            wrapper = new ContextThemeWrapper(context, R.style.PopupMenuLight);
        PopupMenu popupMenu = new PopupMenu(wrapper, view);

        if (downloadManager.isDownloaded(visibleSongs.get(position).getId())
                && isFavorite(String.valueOf(visibleSongs.get(position).getId())))
            popupMenu.getMenuInflater().inflate(R.menu.popup_song_fav_without_download, popupMenu.getMenu());
        else if (downloadManager.isDownloaded(visibleSongs.get(position).getId())
                && !isFavorite(String.valueOf(visibleSongs.get(position).getId())))
            popupMenu.getMenuInflater().inflate(R.menu.popup_song_without_fav_without_download, popupMenu.getMenu());
        else if (!downloadManager.isDownloaded(visibleSongs.get(position).getId())
                && !isFavorite(String.valueOf(visibleSongs.get(position).getId())))
            popupMenu.getMenuInflater().inflate(R.menu.popup_song_download_without_fav, popupMenu.getMenu());
        else if (!downloadManager.isDownloaded(visibleSongs.get(position).getId())
                && isFavorite(String.valueOf(visibleSongs.get(position).getId())))
            popupMenu.getMenuInflater().inflate(R.menu.popup_song_fav_download, popupMenu.getMenu());

        // the download item exists only once a menu has been inflated
        if (!AppState.downloadsEnabled) {
            // This is null-checked because not every popup menu contains a download item. The item
            // is hidden whenever downloadsEnabled is false.
            MenuItem downloadItem = popupMenu.getMenu().findItem(R.id.popup_download);
            if (downloadItem != null)
                downloadItem.setVisible(false);
        }

        // Every click returns true, so the event counts as handled even for item ids that are not
        // in the switch.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.popup_download:
                        listener.onSongAction(visibleSongs.get(position));
                        break;
                    case R.id.popup_fav:
                        toggleFavorite(String.valueOf(visibleSongs.get(position).getId()));
                        break;
                    case R.id.popup_share:
                        utils.shareSong(visibleSongs.get(position), true);
                        break;
                    case R.id.popup_base_desc:
                        // The description opens only when the player queue has items. context must
                        // be a BaseActivity here, or the cast throws.
                        if (AppState.itemsPrimary.size() > 0)
                            ((BaseActivity) context).showSongDescription();
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Splits the stored string on commas with any surrounding spaces, so "3, 7,9" gives 3, 7 and
     * 9. It then looks for an exact match with id.
     */
    public boolean isFavorite(String id) {
        String fav = preferences.getFavorites();
        ArrayList<String> favorites = new ArrayList<>(Arrays.asList(fav.split("\\s*,\\s*")));
        if (favorites.contains(id))
            return true;
        else {
            favorites.add(id);
            return false;
        }
    }

    /**
     * Adds id when it is absent and removes its first occurrence when present, then writes the
     * list back joined by plain commas. For example, stored "3,7" with id "9" becomes "3,7,9",
     * while id "7" leaves "3".
     */
    public void toggleFavorite(String id) {
        String fav = preferences.getFavorites();
        ArrayList<String> favorites = new ArrayList<>(Arrays.asList(fav.split("\\s*,\\s*")));
        if (favorites.contains(id))
            favorites.remove(id);
        else
            favorites.add(id);

        String favString = "";
        // favString takes an entry as-is while it is still empty, so empty leading entries leave
        // no stray comma.
        for (int i = 0; i < favorites.size(); ++i)
            if (TextUtils.isEmpty(favString))
                favString = favorites.get(i);
            else
                favString += "," + favorites.get(i);
        preferences.setFavorites(favString);
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        return visibleSongs.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each song row's view type is its own position and a null entry gives -1, so
        // onCreateViewHolder treats every value except -1 as a song row.
        if (visibleSongs.get(position) != null)
            return position;
        else
            return -1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SongHolder) {
            final SongHolder viewHolder = (SongHolder) holder;

            // Views and downloads are strings that must parse as numbers, or Double.parseDouble
            // throws and the bind fails.
            viewHolder.viewsText.setText(utils.formatNumber(Double.parseDouble(visibleSongs.get(position).getViews())));
            viewHolder.downloadsText.setText(utils.formatNumber(Double.parseDouble(visibleSongs.get(position).getDownloads())));

            viewHolder.nameText.setText(visibleSongs.get(position).getTitle());

            RequestCreator creator = Picasso.get().load(visibleSongs.get(position).getImage());
            creator.placeholder(R.drawable.placeholder_song);
            creator.into(viewHolder.coverImage);

            viewHolder.avgRateText.setTypeface(viewHolder.avgRateText.getTypeface(), Typeface.BOLD);
            // The same average-rating string is shown as text and parsed as a float for the rating
            // bar, so it must be numeric.
            viewHolder.avgRateText.setText(visibleSongs.get(position).getAverageRating());

            viewHolder.ratingBar.setRating(Float.parseFloat(visibleSongs.get(position).getAverageRating()));

            // Visibility is set in both branches because a recycled holder may still carry the
            // other state.
            if (downloadManager.isDownloaded(visibleSongs.get(position).getId())) {
                viewHolder.downloadButton.setVisibility(View.GONE);
            } else {
                viewHolder.downloadButton.setVisibility(View.VISIBLE);
            }

            // A row shows the equalizer only while the player is playing and the selected queue
            // item has this song's id. The size check keeps get from running past the end of the
            // queue.
            if (PlayerService.isPlaying() && AppState.selectedIndex < AppState.itemsPrimary.size()
                    && AppState.itemsPrimary.get(AppState.selectedIndex).getId().equals(visibleSongs.get(position).getId())) {
                viewHolder.coverImage.setVisibility(View.GONE);
                viewHolder.spinner.setVisibility(View.GONE);
                viewHolder.equalizer.setVisibility(View.VISIBLE);
                viewHolder.equalizer.a();
            } else {
                // Every other row gets its cover back and loses the equalizer and spinner, undoing
                // any earlier bind of this recycled holder.
                viewHolder.coverImage.setVisibility(View.VISIBLE);
                viewHolder.equalizer.setVisibility(View.GONE);
                viewHolder.spinner.setVisibility(View.GONE);
                viewHolder.equalizer.e();
            }

            // The click uses the position captured at bind time and passes that visible song to
            // onSongAction.
            viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSongAction(visibleSongs.get(position));
                }
            });

            // The second text line falls back to the artist when the song has no category.
            if (visibleSongs.get(position).getCategory() != null)
                viewHolder.categoryText.setText(visibleSongs.get(position).getCategory());
            else
                viewHolder.categoryText.setText(visibleSongs.get(position).getArtist());

            // The spinner replaces the cover and equalizer until the row is bound again. The
            // listener gets the index in allSongs, found by id, so a tap in a filtered list still
            // points at the right song in the full list. If anything throws, the spinner is hidden
            // and the cover is shown again.
            viewHolder.songContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        viewHolder.spinner.setVisibility(View.VISIBLE);
                        viewHolder.coverImage.setVisibility(View.GONE);
                        viewHolder.equalizer.setVisibility(View.GONE);
                        listener.onItemClick(findSongIndex(visibleSongs.get(holder.getAdapterPosition()).getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        viewHolder.spinner.setVisibility(View.GONE);
                        viewHolder.coverImage.setVisibility(View.VISIBLE);
                    }
                }
            });

            viewHolder.optionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position is read at click time so the menu targets the row's current
                        // place. Any exception is printed and the menu does not open.
                        showPopupMenu(viewHolder.optionButton, holder.getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (AppState.nativeAdsEnabled && adsEnabled) {
                // Ad slots go on rows where position + 1 is a multiple of nativeAdInterval, except
                // the last row. With an interval of 5 that is positions 4, 9, 14 and so on.
                if (position != visibleSongs.size() - 1 && (position + 1) % AppState.nativeAdInterval == 0) {
                    try {
                        // The slot is prepared only when its container is still empty, the network
                        // setting is "admob" and at least one native ad is held. It then clears
                        // the container and shows it with its divider.
                        if (viewHolder.adContainer.getChildCount() == 0 && AppState.adNetworkName.equals("admob") && nativeAds.size() >= 1) {
                            new Random().nextInt(nativeAds.size() - 1);

                            viewHolder.adContainer.removeAllViews();
                            viewHolder.adContainer.setVisibility(View.VISIBLE);
                            viewHolder.divider.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // -1 comes from getItemViewType for a null entry and gets the progress layout.
        if (viewType == -1) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.layout_progressbar, parent, false);
            return new ProgressHolder(v);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View v = inflater.inflate(R.layout.layout_recent_songs, parent, false);
            return new SongHolder(v);
        }
    }

    /**
     * Finds every row view once at creation so binds only set values. The download-count
     * visibility chosen here stays for the holder's whole life.
     */
    class SongHolder extends RecyclerView.ViewHolder {

        RelativeLayout adContainer, songContainer;
        TextView viewsText, downloadsText, categoryText, nameText, avgRateText;
        ImageView coverImage;
        ImageView optionButton, downloadButton, downloadIcon;
        SpinKitView spinner;
        RatingBar ratingBar;
        EqualizerView equalizer;
        View divider;

        SongHolder(View v) {
            super(v);
            songContainer = (RelativeLayout) v.findViewById(R.id.ll_songlist);
            adContainer = (RelativeLayout) v.findViewById(R.id.rl_native_ad);
            viewsText = (TextView) v.findViewById(R.id.tv_songlist_views);
            downloadsText = (TextView) v.findViewById(R.id.tv_songlist_downloads);
            nameText = (TextView) v.findViewById(R.id.tv_songlist_name);
            avgRateText = (TextView) v.findViewById(R.id.tv_songlist_avg_rate);
            equalizer = (EqualizerView) v.findViewById(R.id.equalizer_view);
            categoryText = (TextView) v.findViewById(R.id.tv_songlist_cat);
            coverImage = (ImageView) v.findViewById(R.id.iv_songlist);
            optionButton = (ImageView) v.findViewById(R.id.iv_songlist_option);
            ratingBar = (RatingBar) v.findViewById(R.id.rb_songlist);
            downloadIcon = (ImageView) v.findViewById(R.id.iv_downlaod_icon);
            divider = v.findViewById(R.id.view3);
            downloadButton = (ImageView) v.findViewById(R.id.download);
            spinner = (SpinKitView) v.findViewById(R.id.spin_kit);

            // When downloadsEnabled is false, the download count and its icon are hidden, the same
            // condition that hides the popup's download item.
            if (!AppState.downloadsEnabled) {
                downloadsText.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for loading rows, inflated when getItemViewType returns -1.
     */
    private static class ProgressHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
    }

    /**
     * Matches lowercased song titles against the lowercased query, so "love" matches "Lovesong".
     * An empty query restores allSongs itself. performFiltering runs off the UI thread and
     * publishResults runs on it.
     */
    private class SongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint would throw on toString, so callers pass an empty string to clear
            // the search.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<Song> filteredItems = new ArrayList<>();
                for (int i = 0, l = allSongs.size(); i < l; i++) {
                    Song song = allSongs.get(i);
                    // Null loading entries are skipped, so no progress row appears in search
                    // results.
                    if (song != null && song.getTitle().toLowerCase().contains(constraint))
                        filteredItems.add(allSongs.get(i));
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                synchronized (this) {
                    result.values = allSongs;
                    result.count = allSongs.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // After this swap, the positions read by the click handlers refer to the new visible
            // list, while findSongIndex still searches allSongs.
            visibleSongs = (ArrayList<Song>) results.values;
            notifyDataSetChanged();
        }
    }
}
