/*
 * Builds the shell every screen shares: it inflates the base layout, wires the toolbar to the
 * drawer, and fills the sliding player panel, whose buttons and seek bar send action intents to
 * PlayerService. The panel follows the player through three channels: EventBus events for song
 * changes and play or buffer state, a broadcast receiver for the sleep timer's remaining time, and
 * a handler that polls the player's position once a second. Playback state shared with the service
 * lives in AppState: playFrom writes the song list, source key and index there, then lets the ad
 * controller run, and that controller's listener starts playback. onCreate registers the bus,
 * receiver and poller, and onDestroy releases all three.
 */
package com.evdevex.xity_90;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evdevex.utils.AdConfig;
import com.evdevex.utils.AppState;
import com.evdevex.utils.EventBusHolder;
import com.evdevex.utils.PausableRotateAnimation;
import com.evdevex.utils.Preferences;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.bus.events.PlaybackStateEvent;
import app.models.Song;

/**
 * The frame of the app's screens: toolbar, drawer, banner and the sliding player panel with its
 * description and sleep-timer dialogs. A screen puts its own views into content_frame.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Choices offered by showTimerDialog, in minutes; 0 is labelled as off.
     */
    private static final int[] TIMER_MINUTES = {0, 5, 10, 15, 30, 60};

    protected NavigationView navigationView;
    protected SlidingUpPanelLayout slidingPanel;
    protected Dialog currentDialog;
    /**
     * As an inner class it reaches adContainer, which onCreate must set before either method runs.
     */
    protected StartupManager startupManager = new StartupManager();
    protected Toolbar toolbar;

    private LinearLayout adContainer;
    private ImageView miniPlay, playButton, artView, miniArt;
    private TextView miniTitle, miniArtist, titleView, artistView, timerView;
    private ProgressBar loadingBar;
    private SeekBar seekBar;
    private PausableRotateAnimation rotateAnimation;
    /**
     * Created on the thread that builds the activity, so seekUpdater runs on that thread.
     */
    private final Handler seekHandler = new Handler();
    /**
     * Its inter-ad listener, set in onCreate, is what starts playback after playFrom.
     */
    private final AdConfig adController = new AdConfig();

    /**
     * Starts the parts that depend on how the app started: the banner needs the network.
     */
    public class StartupManager {
        public void startOnline() {
            new AdConfig().loadBanner(BaseActivity.this, adContainer);
        }

        public void startOffline() {
            // GONE frees the banner's space in the layout as well as hiding it.
            adContainer.setVisibility(View.GONE);
        }
    }

    private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which clears the label.
            long remaining = intent.getLongExtra("remaining_time", 0);
            // Formats milliseconds as m:ss: 125000 gives 2 minutes and 125 % 60 = 5 seconds, so
            // 2:05; 0 or less shows nothing.
            timerView.setText(remaining > 0 ? getString(R.string.sleep_timer) + " "
                    + String.format(java.util.Locale.US, "%d:%02d", TimeUnit.MILLISECONDS.toMinutes(remaining),
                    TimeUnit.MILLISECONDS.toSeconds(remaining) % 60) : "");
        }
    };

    private final Runnable seekUpdater = new Runnable() {
        @Override
        public void run() {
            // Skips the update while no player exists but keeps polling.
            if (PlayerService.player != null) {
                // A negative duration is clamped to 0 so the bar's max stays valid; both values
                // are milliseconds narrowed to int.
                seekBar.setMax((int) Math.max(0, PlayerService.player.getDuration()));
                seekBar.setProgress((int) PlayerService.player.getCurrentPosition());
            }
            // Reschedules itself every second until onDestroy removes it.
            seekHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        // Points AppState at this activity so other code can reach the current screen; onResume
        // repeats this when returning to it.
        AppState.appContext = this;
        // Read once per screen creation from the show_timer setting, which defaults to true.
        AppState.showTimer = new Preferences(this).isTimerShown();

        toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // syncState draws the toggle's icon for the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        slidingPanel = findViewById(R.id.sliding_layout);
        adContainer = findViewById(R.id.ll_adView);

        miniArt = findViewById(R.id.iv_min_song);
        miniTitle = findViewById(R.id.tv_min_title);
        miniArtist = findViewById(R.id.tv_min_artist);
        miniPlay = findViewById(R.id.iv_min_play);
        loadingBar = findViewById(R.id.pb_music_loading);
        artView = findViewById(R.id.iv_music_art);
        titleView = findViewById(R.id.tv_music_title);
        artistView = findViewById(R.id.tv_music_artist);
        playButton = findViewById(R.id.iv_music_play);
        seekBar = findViewById(R.id.seekbar_music);
        timerView = findViewById(R.id.tv_music_timer);

        // Both play buttons toggle; every panel button goes through sendPlayerAction, which does
        // nothing while no player exists.
        miniPlay.setOnClickListener(v -> sendPlayerAction("action.ACTION_TOGGLE"));
        playButton.setOnClickListener(v -> sendPlayerAction("action.ACTION_TOGGLE"));
        findViewById(R.id.iv_music_next).setOnClickListener(v -> sendPlayerAction("action.ACTION_NEXT"));
        findViewById(R.id.iv_music_previous).setOnClickListener(v -> sendPlayerAction("action.ACTION_PREVIOUS"));
        findViewById(R.id.btn_music_desc).setOnClickListener(v -> showSongDescription());
        findViewById(R.id.btn_music_timer).setOnClickListener(v -> showTimerDialog());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress from seekUpdater also lands here, with
                // fromUser false.
                if (fromUser) {
                    Intent intent = new Intent(BaseActivity.this, PlayerService.class);
                    intent.setAction("action.ACTION_SEEKTO");
                    // Progress is a position in milliseconds, sent as a long.
                    intent.putExtra("seekto", (long) progress);
                    startService(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // Turns around the art's centre, one full turn per 10 seconds, endlessly and at steady
        // speed.
        rotateAnimation = new PausableRotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(10000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Started and then paused at once, so the art stands still until updatePlayState resumes
        // it.
        artView.startAnimation(rotateAnimation);
        rotateAnimation.pause();

        // Delivers onSongChange and onPlaybackState on the main thread until onDestroy
        // unregisters.
        EventBusHolder.getEventBus().register(this);
        // The receiver isn't exported, so broadcasts sent by other apps don't reach it; the action
        // name carries the package prefix.
        registerReceiver(timerReceiver, new IntentFilter(getPackageName() + ".TIMER_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
        // Starts the one-second poll.
        seekHandler.post(seekUpdater);
        // When the ad slot opened by playFrom ends, the service is told to play; the position and
        // source passed back aren't used.
        adController.setInterAdListener((position, source) -> startService(new Intent(this, PlayerService.class).setAction("action.ACTION_PLAY")));
        // When a player already exists, as when a new screen opens during playback, the panel is
        // filled from AppState at once rather than waiting for the next event.
        if (PlayerService.player != null && !AppState.itemsPrimary.isEmpty()) {
            onSongChange(AppState.itemsPrimary.get(AppState.selectedIndex));
            updatePlayState(PlayerService.isPlaying());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.appContext = this;
    }

    @Override
    protected void onDestroy() {
        // Poller, bus and receiver are released so none of them calls into the destroyed activity.
        seekHandler.removeCallbacks(seekUpdater);
        EventBusHolder.getEventBus().unregister(this);
        unregisterReceiver(timerReceiver);
        super.onDestroy();
    }

    /**
     * A screen opened from another one: the toolbar's button goes back and the drawer stays shut.
     */
    protected void showBackButton() {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Replaces the drawer toggle's icon; the back arrow calls onBackPressed.
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    /**
     * Plays songs[position]: the list becomes the player's list when it came from elsewhere or
     * holds other songs than the player's, then the ad slot runs and its end starts the song.
     */
    public void playFrom(ArrayList<Song> songs, String sourceKey, int position, boolean online) {
        AppState.playing = online;
        // ArrayList.equals compares element by element, so the same songs in the same order from
        // the same source keep the current list; anything else replaces it, and playlistChanged is
        // set.
        if (!AppState.currentSourceKey.equals(sourceKey) || !AppState.itemsPrimary.equals(songs)) {
            AppState.itemsPrimary.clear();
            AppState.itemsPrimary.addAll(songs);
            AppState.currentSourceKey = sourceKey;
            AppState.playlistChanged = true;
        }
        // Index into itemsPrimary; it must lie within songs, since showSongDescription and
        // onCreate read that element directly.
        AppState.selectedIndex = position;
        // Playback doesn't start here: the ad controller handles the slot for this position, and
        // its listener from onCreate sends ACTION_PLAY.
        adController.showAdForSlot(this, position, "");
    }

    private void sendPlayerAction(String action) {
        // With no player, no intent is sent and the service isn't started.
        if (PlayerService.player == null) {
            return;
        }
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction(action);
        startService(intent);
    }

    /**
     * Storage is what the downloads need; screens that ask for it override this.
     */
    public Boolean checkPermission() {
        return true;
    }

    /**
     * Without network the downloaded songs are what can be played, and they are read from
     * storage.
     */
    protected void prepareOffline() {
        checkPermission();
    }

    protected void finishOfflineSetup() {
        Toast.makeText(this, getString(R.string.offline_mode), Toast.LENGTH_LONG).show();
    }

    /**
     * The panel's play buttons and turning art follow the player.
     */
    public void updatePlayState(boolean isPlaying) {
        // The mini and full panels show the same icon.
        int icon = isPlaying ? R.mipmap.ic_noti_pause : R.mipmap.ic_noti_play;
        miniPlay.setImageResource(icon);
        playButton.setImageResource(icon);
        // The art turns only while playing.
        if (isPlaying) {
            rotateAnimation.resume();
        } else {
            rotateAnimation.pause();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSongChange(Song song) {
        miniTitle.setText(song.getTitle());
        miniArtist.setText(song.getArtist());
        titleView.setText(song.getTitle());
        artistView.setText(song.getArtist());
        for (ImageView view : new ImageView[]{miniArt, artView}) {
            // isStreaming decides how the image string is read: a URL while streaming, a local
            // file path otherwise.
            if (AppState.isStreaming) {
                Picasso.get().load(song.getImage()).placeholder(R.drawable.placeholder_song).into(view);
            } else {
                Picasso.get().load(new java.io.File(song.getImage())).placeholder(R.drawable.placeholder_song).into(view);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackState(PlaybackStateEvent event) {
        // A buffer event shows or hides the loading bar; any other type is treated as play state.
        if (event.getType().equals("buffer")) {
            loadingBar.setVisibility(event.getState() ? View.VISIBLE : View.GONE);
        } else {
            updatePlayState(event.getState());
        }
    }

    public void showSongDescription() {
        // Reads AppState's current song, so the player list must not be empty.
        Song song = AppState.itemsPrimary.get(AppState.selectedIndex);
        currentDialog = new AlertDialog.Builder(this, R.style.ThemeDialog)
                .setTitle(song.getTitle())
                .setMessage(song.getDescription())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Sets the sleep timer's minutes (0 turns it off) and tells the player, which counts down only
     * while AppState.isPremium is set.
     */
    public void showTimerDialog() {
        String[] labels = new String[TIMER_MINUTES.length];
        for (int i = 0; i < labels.length; i++) {
            // 15 becomes 15 followed by the minutes string; 0 shows the off string.
            labels[i] = TIMER_MINUTES[i] == 0 ? getString(R.string.off) : TIMER_MINUTES[i] + " " + getString(R.string.minutes);
        }
        currentDialog = new AlertDialog.Builder(this, R.style.ThemeDialog)
                .setTitle(R.string.sleep_timer)
                .setItems(labels, (dialog, which) -> {
                    // which is the tapped row, the same index as in TIMER_MINUTES.
                    int minutes = TIMER_MINUTES[which];
                    // Stored, copied into AppState.launchCount, then the player is told to reread
                    // it; with no player that last step is skipped.
                    new Preferences(this).setSleepTimer(minutes);
                    AppState.launchCount = minutes;
                    sendPlayerAction("action.ACTION_UPDATE_TIMER");
                })
                .show();
    }
}
