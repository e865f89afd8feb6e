/*
 * Lets the user tick songs from one source and append them to a playlist. onCreate reads the
 * extras, builds the list and starts LoadSongsTask, which gets the songs off the main thread
 * through loadSongs and then refills songs and checked together. The two lists run in parallel,
 * with checked holding one flag per song at the same index. The adapter reads both when binding
 * and flips a flag on tap, and addCheckedSongs walks them side by side when the Add button is
 * pressed. updateEmptyState switches between the list with its button and a no-songs message.
 */
package com.evdevex.xity_90;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.DataLoader;
import com.evdevex.utils.NetworkHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

import app.models.Song;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lists the songs of one source (extra "type": the songs, recent or playlist label; a playlist's id
 * in "play_id") with tick boxes, and adds the ticked ones to the playlist "pid".
 */
public class SelectSongActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FrameLayout emptyContainer;
    private CircularProgressBar progressBar;
    private Button addButton;
    private ArrayList<Song> songs;
    /**
     * Holds one flag per song at the same index. onPostExecute keeps it the same length as songs,
     * which lets the adapter and addCheckedSongs index both lists with one position.
     */
    private ArrayList<Boolean> checked;
    private SelectAdapter adapter;
    private DataLoader dataLoader;
    private String playlistId = "", type = "", sourcePlaylistId = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before the activity uses it, so the views this activity
        // inflates go through the Calligraphy wrapper.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);

        playlistId = getIntent().getStringExtra("pid");
        type = getIntent().getStringExtra("type");
        sourcePlaylistId = getIntent().getStringExtra("play_id");
        // A missing type selects the device's songs, because loadSongs falls through to its last
        // branch for any label that is neither recent nor playlist.
        if (type == null) {
            type = getString(R.string.songs);
        }

        dataLoader = new DataLoader(this);
        new NetworkHelper(this).setupWindow(getWindow());

        Toolbar toolbar = findViewById(R.id.toolbar_select_song);
        toolbar.setTitle(type);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        songs = new ArrayList<>();
        checked = new ArrayList<>();
        emptyContainer = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_select_song);
        addButton = findViewById(R.id.button_select_add);
        recyclerView = findViewById(R.id.rv_select_song);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SelectAdapter();
        recyclerView.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCheckedSongs();
            }
        });

        // The list stays empty and hidden until the task's onPostExecute fills it.
        new LoadSongsTask().execute();
    }

    /**
     * The songs of the chosen source. Recents hold the songs played from a link or the device
     * (PlayerService records those as online), and downloaded songs are not recorded there.
     */
    private ArrayList<Song> loadSongs() {
        // The source is matched against localized string resources, so the caller must pass "type"
        // from those same strings or the device songs are used.
        if (type.equals(getString(R.string.recent))) {
            return dataLoader.getRecentSongs(true);
        } else if (type.equals(getString(R.string.playlist))) {
            // A playlist source without "play_id" yields an empty list, which leads to the
            // no-songs message.
            return sourcePlaylistId == null ? new ArrayList<Song>() : dataLoader.getPlaylistSongs(sourcePlaylistId);
        } else {
            return SongByOfflineActivity.loadDeviceSongs(this, null, null);
        }
    }

    /**
     * Adds the ticked songs in list order, one addToPlaylist call per song. For example, ticks on
     * rows 0 and 2 of three give a count of 2, a "songs added" toast with 2, and the screen
     * closes.
     */
    private void addCheckedSongs() {
        int count = 0;
        for (int i = 0; i < songs.size(); i++) {
            if (checked.get(i)) {
                dataLoader.addToPlaylist(playlistId, songs.get(i));
                count++;
            }
        }
        // The zero test comes after the loop, and with zero no addToPlaylist call has been made,
        // so returning here leaves the playlist unchanged and the screen open.
        if (count == 0) {
            Toast.makeText(this, getString(R.string.select_songs_first), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, getString(R.string.songs_added, count), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * When there are no songs, the Add button is hidden along with the list, so addCheckedSongs is
     * not offered on an empty screen.
     */
    private void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            // Clearing the container before adding keeps a single empty-state view however many
            // times this runs.
            emptyContainer.removeAllViews();
            @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.layout_err_nodata, null);
            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_songs_found));
            // All three buttons of the shared empty layout are hidden here, since retrying or
            // going elsewhere does not apply to picking songs.
            view.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_downloads).setVisibility(View.GONE);
            view.findViewById(R.id.btn_empty_music_lib).setVisibility(View.GONE);
            emptyContainer.addView(view);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs loadSongs on a background thread, while the pre and post steps run on the main thread
     * and make every view and list change.
     */
    class LoadSongsTask extends AsyncTask<String, String, ArrayList<Song>> {

        @Override
        protected void onPreExecute() {
            emptyContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Song> doInBackground(String... params) {
            return loadSongs();
        }

        @Override
        protected void onPostExecute(ArrayList<Song> result) {
            // The activity may have closed while loading, and in that case its views and lists are
            // left alone.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Both lists are rebuilt together so that checked gets one false per song. For
            // example, 5 loaded songs give 5 unticked flags.
            songs.clear();
            checked.clear();
            songs.addAll(result);
            for (int i = 0; i < songs.size(); i++) {
                checked.add(false);
            }
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            updateEmptyState();
        }
    }

    /**
     * Rows with a tick box; tapping a row ticks or unticks it.
     */
    class SelectAdapter extends RecyclerView.Adapter<SelectAdapter.SongHolder> {

        @Override
        public SongHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_song, parent, false);
            return new SongHolder(v);
        }

        @Override
        public void onBindViewHolder(final SongHolder holder, int position) {
            Song song = songs.get(position);
            holder.titleView.setText(song.getTitle());
            holder.artistView.setText(song.getArtist());
            // The tick comes from checked and not from the recycled view, so a reused row does not
            // show another song's tick.
            holder.checkBox.setChecked(checked.get(position));
            loadImage(song.getImage()).placeholder(R.drawable.placeholder_song).into(holder.imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than using the bound position,
                    // because rows can move after binding. NO_POSITION, which means the adapter
                    // can't map the row right now, is ignored.
                    int index = holder.getAdapterPosition();
                    if (index != RecyclerView.NO_POSITION) {
                        checked.set(index, !checked.get(index));
                        // Only this row's box is updated, with no adapter notification, since
                        // nothing else in the row changes.
                        holder.checkBox.setChecked(checked.get(index));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        /**
         * Picks the Picasso source. A null, blank or literal "null" image gets the placeholder, a
         * string containing "://" is loaded as a URL, and anything else is read as a local file
         * path, so "/storage/a.jpg" loads as a file.
         */
        private RequestCreator loadImage(String image) {
            if (image == null || image.trim().isEmpty() || image.equals("null")) {
                return Picasso.get().load(R.drawable.placeholder_song);
            }
            if (image.contains("://")) {
                return Picasso.get().load(image);
            }
            return Picasso.get().load(new File(image));
        }

        /**
         * Finds each row's views once, when the holder is created, so binding does not repeat the
         * lookups.
         */
        class SongHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView titleView, artistView;
            CheckBox checkBox;

            SongHolder(View v) {
                super(v);
                imageView = v.findViewById(R.id.iv_select_song);
                titleView = v.findViewById(R.id.tv_select_song_title);
                artistView = v.findViewById(R.id.tv_select_song_artist);
                checkBox = v.findViewById(R.id.cb_select_song);
            }
        }
    }
}
