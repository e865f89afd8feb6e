/*
 * Plays tracks from the shared AppState list through an ExoPlayer held in a static field, and is
 * driven by action strings that reach onStartCommand from notification buttons, the sleep timer
 * and other callers. Each track change goes through playCurrent, which prepares a progressive
 * source from a stored path or a stream URL. When the player then reports READY,
 * onPlayerStateChanged builds the foreground notification the first time and refreshes it
 * afterwards. State is shared through AppState fields (itemsPrimary, selectedIndex, isStreaming,
 * isOfflineTrack, playRequested) and announced through an event bus, broadcasts and a direct call
 * into BaseActivity. Audio focus loss, headphone unplug and phone calls pause playback, a
 * CountDownTimer stops it when it expires, and ACTION_STOP or onDestroy release the player and the
 * receivers.
 */
package com.evdevex.xity_90;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.evdevex.utils.MediaButtonIntentReceiver;
import com.evdevex.utils.AppState;
import com.evdevex.utils.DataLoader;
import com.evdevex.utils.EventBusHolder;
import com.evdevex.utils.HttpHelper;
import com.evdevex.utils.NetworkHelper;

import app.bus.events.EqualizerChangeEvent;
import app.bus.events.PlaybackStateEvent;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Acting as Player.EventListener lets onPlayerStateChanged and onPlayerError react to the player
 * that onCreate builds; the other listener callbacks have empty bodies.
 */
public class PlayerService extends IntentService implements Player.EventListener {

    MediaSessionCompat mediaSession;
    /**
     * playCurrent sets this, and the first READY-with-playWhenReady callback clears it. Only that
     * first ready event per track posts the track, ends buffering and builds or refreshes the
     * notification; later ready events just redraw the play icon.
     */
    Boolean isPreparing = false;
    /**
     * Static so isPlaying can be answered without a service reference; releasePlayer sets it to
     * null, and isPlaying and getCurrentPosition return false and 0 in that state.
     */
    public static SimpleExoPlayer player;
    NetworkHelper musicApi;
    DataLoader songStorage;
    AudioManager audioManager;

    static PlayerService instance = null;

    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards.
     */
    public static PlayerService getInstance() {
        if (instance == null) {
            instance = new PlayerService();
        }

        return instance;
    }


    /**
     * Posts a buffer PlaybackStateEvent carrying the flag; when buffering ends it first posts an
     * empty EqualizerChangeEvent through clearTrackInfo, so listeners see the cleared info before
     * the buffer-off event.
     */
    private void setBuffering(Boolean state) {
        if (!state) {

            clearTrackInfo();
        }

        EventBusHolder.getEventBus().post(new PlaybackStateEvent(state, "buffer"));

    }

    /**
     * IntentService requires a worker name and gets null here; all work is dispatched by the
     * overridden onStartCommand rather than the IntentService worker queue, which is why
     * onHandleIntent is empty.
     */
    public PlayerService() {
        super(null);
    }

    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    RemoteViews notificationView;
    RemoteViews smallNotificationView;
    PowerManager.WakeLock wakeLock;

    /**
     * At most one timer is live, because startSleepTimer cancels any earlier one and
     * cancelSleepTimer stops it; while running it broadcasts the remaining milliseconds once a
     * second.
     */
    CountDownTimer sleepTimer;

    /**
     * Arms only when AppState.isPremium is true and launchCount is above zero; with launchCount 0
     * no timer runs and nothing is broadcast. It is called from onCreate, on resume in
     * togglePlayPause and on ACTION_UPDATE_TIMER.
     */
    private void startSleepTimer() {

        Log.d("Tobin", "  " + AppState.isPremium);
        if (AppState.isPremium) {
            Log.d("Tobin", "  " + AppState.launchCount);
            if (AppState.launchCount > 0) {
                // Duration is launchCount minutes, ticking once a second; for launchCount 15 that
                // is 15 * 60 * 1000 = 900000 ms. The product is int arithmetic, so it stays
                // positive only up to 35791 minutes.
                // A timer still running (a pause that did not cancel it) is replaced, not left behind.
                if (sleepTimer != null)
                    sleepTimer.cancel();
                sleepTimer = new CountDownTimer(AppState.launchCount * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Log.d("Tobin", "TIme Remaining : " + millisUntilFinished);

                        sendTimerChanged(millisUntilFinished);
                    }

                    @Override
                    public void onFinish() {
                        // Sends 0 so receivers show the timer as done, then stops playback by
                        // sending ACTION_STOP to this same service, which runs the full stop path
                        // in onStartCommand.
                        sendTimerChanged(0);
                        Intent i = new Intent(getApplicationContext(), PlayerService.class);
                        i.setAction("action.ACTION_STOP");
                        startService(i);
                    }
                };

                sleepTimer.start();
            }
        }


    }

    /**
     * Broadcasts the package name plus .TIMER_CHANGED with remaining_time in milliseconds;
     * onFinish and cancelSleepTimer both send 0, so receivers cannot tell expiry from
     * cancellation.
     */
    private void sendTimerChanged(long remTime) {
        Intent intent = new Intent();
        intent.setAction(getPackageName()+".TIMER_CHANGED");
        intent.putExtra("remaining_time", remTime);

        sendBroadcast(intent);
    }


    /**
     * Built once in onCreate; playCurrent rebuilds dataSourceFactory for each track from the same
     * bandwidthMeter, while extractorsFactory is reused as is.
     */
    DefaultBandwidthMeter bandwidthMeter;
    DataSource.Factory dataSourceFactory;
    ExtractorsFactory extractorsFactory;

    /**
     * Plays itemsPrimary at selectedIndex. Buffering and isPreparing are raised first so the READY
     * callback knows a new track started. If the index is out of range or any step throws, the
     * exception is only logged and both flags stay raised.
     */
    private void playCurrent() {
        setBuffering(true);
        isPreparing = true;
        try {

            String url = AppState.itemsPrimary.get(AppState.selectedIndex).getUrl();
            Boolean isOffline = false;

            // Downloaded tracks play from their stored path. isStreaming is false for them and
            // true for streamed tracks, and isOfflineTrack mirrors isOffline. loadAlbumArt and
            // the next/previous network check read these flags, so they must be set before the
            // notification art loads.
            if (songStorage.isDownloaded(AppState.itemsPrimary.get(AppState.selectedIndex).getId())) {
                AppState.isStreaming = false;
                url = songStorage.getDownloadedPath(AppState.itemsPrimary.get(AppState.selectedIndex).getId());
                isOffline = true;
            } else {
                AppState.isStreaming = true;
            }

            AppState.isOfflineTrack = isOffline;

            dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), Util.getUserAgent(getApplicationContext(), "xity_90"), bandwidthMeter);

            // A stream URL parses with its scheme, and a stored file path parses with none, which
            // DefaultDataSource reads as a local file.
            Uri uri = Uri.parse(url);

            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(
                    dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(uri));

            // Prepare the player with the source.
            player.prepare(mediaSource);
            // Playback starts as soon as preparation finishes; the READY callback then completes
            // the track-change work.
            player.setPlayWhenReady(true);

            // Only streamed tracks go into recents; on this path isStreaming is always true.
            if (!AppState.isOfflineTrack) {
                songStorage.addToRecent(AppState.itemsPrimary.get(AppState.selectedIndex), AppState.isStreaming);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Tears down in a fixed order: mark not ready, pause and announce the paused state while
     * player is still non-null (notifyPlaybackState reads it), then stop, release and null the
     * static player. Focus and receivers are released in an inner try, so a failure there still
     * reaches stopService and stopForeground(true), which removes the notification.
     */
    private void releasePlayer(Intent intent) {
        try {
            AppState.isPlayerReady=false;
            player.setPlayWhenReady(false);

            notifyPlaybackState(false);


            player.stop();

            player.release();

            player = null;

            try {
                audioManager.abandonAudioFocus(audioFocusListener);
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                unregisterReceiver(phoneStateReceiver);
                unregisterReceiver(noisyReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


            // The intent is the ACTION_STOP intent addressed to this class, so this asks the
            // system to stop this service itself.
            stopService(intent);

            stopForeground(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Broadcasts 0 before cancelling, so listeners reset even when no timer exists.
     */
    private void cancelSleepTimer() {

        sendTimerChanged(0);

        if (sleepTimer != null)
            sleepTimer.cancel();

    }

    /**
     * playRequested follows this toggle. Resuming restarts the sleep timer at its full length, so a
     * 15-minute timer paused with 5 minutes left resumes at 15.
     */
    private void togglePlayPause() {
        if (player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
            AppState.playRequested = false;

            cancelSleepTimer();

        } else {
            player.setPlayWhenReady(true);
            AppState.playRequested = true;

            startSleepTimer();
        }

        // Both announcements read the player after the change, so they report the new state.
        notifyPlaybackState(player.getPlayWhenReady());

        updatePlaybackIcon(player.getPlayWhenReady());
    }

    /**
     * Refreshes the existing notification for the new selectedIndex: on API 26+ the builder text
     * and media-session title, below that the two RemoteViews. It reuses notificationBuilder and,
     * on 26+, mediaSession, so createNotification must have run first; the new text reaches the
     * screen through the notify in updatePlaybackIcon or in the art task.
     */
    private void updateNotification() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            
            notificationBuilder.setContentTitle(AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());
            notificationBuilder.setContentText(AppState.itemsPrimary.get(AppState.selectedIndex).getArtist());

            MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
            metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());

            mediaSession.setMetadata(metaBuilder.build());

        } else {
            notificationView.setTextViewText(R.id.textView_noti_name, AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());
            notificationView.setTextViewText(R.id.textView_noti_artist, AppState.itemsPrimary.get(AppState.selectedIndex).getArtist());
            smallNotificationView.setTextViewText(R.id.status_bar_artist_name, AppState.itemsPrimary.get(AppState.selectedIndex).getArtist());
            smallNotificationView.setTextViewText(R.id.status_bar_track_name, AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());
        }
        loadNotificationArt();

        updatePlaybackIcon(player.getPlayWhenReady());

        notifyActivityPlayState();
    }


    /**
     * Runs off the main thread with AsyncTask: a single_song request through HttpHelper, then the
     * art for the current track, then a post under id 101. If any step throws, the remaining steps
     * are skipped, the stack trace is printed and the earlier notification stays up.
     */
    private void loadNotificationArt() {
        new AsyncTask<String, String, String>() {


            @Override
            protected String doInBackground(String... strings) {

                try {
                    HttpHelper.requestBody(AppState.apiUrl, musicApi.buildRequestParams("single_song", 0, "", AppState.itemsPrimary.get(AppState.selectedIndex).getId(), "", "", "", "", "", "", "", "", "", "", "", AppState.defaultProfile.getId(), "", null));

                    loadAlbumArt(AppState.itemsPrimary.get(AppState.selectedIndex).getImage());

                    // On API 26+ the art becomes the large icon of the MediaStyle notification;
                    // older versions put it into both custom layouts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setLargeIcon(albumArt);
                    } else {

                        notificationView.setImageViewBitmap(R.id.imageView_noti, albumArt);
                        smallNotificationView.setImageViewBitmap(R.id.status_bar_album_art, albumArt);

                    }


                    // This uses the same id 101 as startForeground, so it replaces the foreground
                    // notification instead of adding another one.
                    notificationManager.notify(101, notificationBuilder.build());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
            }
        }.execute();
    }


    /**
     * On API 26+ the action list is edited in place through the restricted mActions field. Slot 1
     * holds the play/pause action that createNotification placed between Previous and Next, so
     * removing and re-adding at index 1 keeps the order Previous, toggle, Next, Close. Below 26,
     * only the button image in the big layout changes.
     */
    @SuppressLint("RestrictedApi")
    private void updatePlaybackIcon(Boolean enabled) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // If the list has fewer than two actions, remove(1) throws and the catch skips the
                // whole update, including the notify.
                notificationBuilder.mActions.remove(1);

                Intent intent = new Intent(this, PlayerService.class);
                intent.setAction("action.ACTION_TOGGLE");

                // Same component, action and request code 0 as the toggle intent from
                // createNotification, so the existing PendingIntent is matched and reused.
                PendingIntent playPauseAction = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (enabled) {
                    notificationBuilder.mActions.add(1, new NotificationCompat.Action(R.mipmap.ic_noti_pause, "Pause", playPauseAction));

                } else {
                    notificationBuilder.mActions.add(1, new NotificationCompat.Action(R.mipmap.ic_noti_play, "Play", playPauseAction));

                }
            } else {
                if (enabled) {
                    notificationView.setImageViewResource(R.id.imageView_noti_play, android.R.drawable.ic_media_pause);
                } else {
                    notificationView.setImageViewResource(R.id.imageView_noti_play, android.R.drawable.ic_media_play);
                }
            }

            notificationManager.notify(101, notificationBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Posts an EqualizerChangeEvent with four empty strings; setBuffering(false) and
     * notifyPlaybackState both send it.
     */
    private void clearTrackInfo() {
        EventBusHolder.getEventBus().post(new EqualizerChangeEvent("", "", "", ""));
    }

    /**
     * Reaches the UI by casting AppState.appContext to BaseActivity. If that context is anything
     * else, or player is null, the exception is only logged and the activity is not told.
     */
    private void notifyActivityPlayState() {
        try {
            BaseActivity activity = (BaseActivity) AppState.appContext;
            activity.updatePlayState(player.getPlayWhenReady());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends, in order, the cleared track info, the direct activity update (which reads the player,
     * not the argument) and a playicon PlaybackStateEvent carrying isPlaying.
     */
    private void notifyPlaybackState(Boolean isPlaying) {
        try {
            clearTrackInfo();

            notifyActivityPlayState();

            EventBusHolder.getEventBus().post(new PlaybackStateEvent(isPlaying, "playicon"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the notification with id 101 and puts the service in the foreground with it. API 26+
     * gets a channel, a MediaSession and a MediaStyle with four actions; older versions get two
     * custom RemoteViews layouts with click intents. onPlayerStateChanged calls it only while
     * notificationBuilder is null, and later tracks go through updateNotification.
     */
    private void createNotification() {

        notificationView = new RemoteViews(getPackageName(), R.layout.layout_notification);
        smallNotificationView = new RemoteViews(getPackageName(), R.layout.layout_noti_small);

        Intent parentIntent = new Intent(this, SplashActivity.class);
        parentIntent.setAction(Intent.ACTION_MAIN);
        parentIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        parentIntent.putExtra("isnoti", true);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, parentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent prevIntent = new Intent(this, PlayerService.class);
        prevIntent.setAction("action.ACTION_PREVIOUS");

        // Previous, toggle and next share request code 0 but differ in action, so each gets its
        // own PendingIntent.
        PendingIntent prevAction = PendingIntent.getService(this, 0, prevIntent, 0);

        //to play or pause the audio.
        Intent playPauseIntent = new Intent(this, PlayerService.class);
        playPauseIntent.setAction("action.ACTION_TOGGLE");

        PendingIntent playPauseAction = PendingIntent.getService(this, 0, playPauseIntent, 0);

        //for next song in the list.
        Intent nextIntent = new Intent(this, PlayerService.class);
        nextIntent.setAction("action.ACTION_NEXT");

        PendingIntent nextAction = PendingIntent.getService(this, 0, nextIntent, 0);

        Intent deleteIntent = new Intent(this, PlayerService.class);
        deleteIntent.setAction("action.ACTION_STOP");

        // FLAG_CANCEL_CURRENT cancels any earlier close PendingIntent with the same action, so a
        // previously issued one stops working once this one is made.
        PendingIntent deleteAction = PendingIntent.getService(this, 0, deleteIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.app_logo));
        builder.setContentTitle(getString(R.string.app_name));
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.app_logo);
        builder.setTicker(AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());

        // The channel with this id is created just below on API 26+.
        builder.setChannelId("onlinemp3_ch_1");
        builder.setOnlyAlertOnce(true);

        // Kept in the field so later updates edit and re-post this builder; a non-null value also
        // tells onPlayerStateChanged that the notification exists.
        notificationBuilder = builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel("onlinemp3_ch_1", description, importance);
            notificationManager.createNotificationChannel(channel);

            mediaSession = new MediaSessionCompat(getApplicationContext(), getString(R.string.app_name));
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            MediaMetadataCompat.Builder metaBuilder = new MediaMetadataCompat.Builder();
            metaBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());
            mediaSession.setMetadata(metaBuilder.build());

            MediaStyle notiStyle = new MediaStyle();
            notiStyle.setMediaSession(mediaSession.getSessionToken());
            notiStyle.setShowCancelButton(true);
            // Indexes 0, 1 and 2 are Previous, play/pause and Next as added below, so Close, at
            // index 3, is left out of the compact view.
            notiStyle.setShowActionsInCompactView(0,1,2);
            // The cancel button sends a media-button ACTION_STOP through MediaButtonReceiver, not
            // the action.ACTION_STOP service intent that deleteAction carries.
            notiStyle.setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_STOP));
            
            notificationBuilder.setStyle(notiStyle);

            notificationBuilder.addAction(new NotificationCompat.Action(R.mipmap.ic_noti_previous, "Previous", prevAction));
            // Added as Pause because the first notification appears while playing;
            // updatePlaybackIcon swaps this action at slot 1.
            notificationBuilder.addAction(new NotificationCompat.Action(R.mipmap.ic_noti_pause, "Pause", playPauseAction));
            notificationBuilder.addAction(new NotificationCompat.Action(R.mipmap.ic_noti_next, "Next", nextAction));
            notificationBuilder.addAction(new NotificationCompat.Action(R.mipmap.ic_noti_close, "Close", deleteAction));

            notificationBuilder.setContentTitle(AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());
            notificationBuilder.setContentText(AppState.itemsPrimary.get(AppState.selectedIndex).getArtist());

        } else {

            notificationView.setOnClickPendingIntent(R.id.imageView_noti_play, playPauseAction);
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_next, nextAction);
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_prev, prevAction);
            notificationView.setOnClickPendingIntent(R.id.imageView_noti_close, deleteAction);
            smallNotificationView.setOnClickPendingIntent(R.id.status_bar_collapse, deleteAction);

            // Starts with the pause image for the same reason as the Pause action above.
            notificationView.setImageViewResource(R.id.imageView_noti_play, android.R.drawable.ic_media_pause);

            notificationView.setTextViewText(R.id.textView_noti_name, AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());
            smallNotificationView.setTextViewText(R.id.status_bar_track_name, AppState.itemsPrimary.get(AppState.selectedIndex).getTitle());

            notificationView.setTextViewText(R.id.textView_noti_artist, AppState.itemsPrimary.get(AppState.selectedIndex).getArtist());
            smallNotificationView.setTextViewText(R.id.status_bar_artist_name, AppState.itemsPrimary.get(AppState.selectedIndex).getArtist());

            notificationBuilder.setCustomContentView(smallNotificationView);
            notificationBuilder.setCustomBigContentView(notificationView);
        }


        // Id 101 is shared with every later notify, so those calls update this foreground
        // notification.
        startForeground(101, notificationBuilder.build());

        // The art arrives later and replaces the app logo set as the large icon above.
        loadNotificationArt();
    }

    /**
     * Written by loadAlbumArt on the AsyncTask thread and read by the same task right afterwards;
     * it holds the previous track's art until replaced.
     */
    Bitmap albumArt;
    /**
     * Chooses the source from the flags that playCurrent set. Streamed tracks download imageSource
     * over HTTP, offline tracks read it as a file path through MediaStore, and other non-streamed
     * tracks treat it as an album id for musicApi's art URI. Any failure on the non-streamed paths
     * gives the placeholder.
     */
    private void loadAlbumArt(String imageSource){
        try{
            if(AppState.isStreaming){
                URL url = new URL(imageSource);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // If the bytes do not decode, decodeStream returns null and albumArt is left null.
                albumArt = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            }else{

                try {
                    if (AppState.isOfflineTrack) {
                        albumArt = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(imageSource)));
                    } else {
                        // imageSource must parse as an int; a NumberFormatException lands in the catch
                        // and gives the placeholder.
                        albumArt = MediaStore.Images.Media.getBitmap(getContentResolver(), musicApi.getAlbumArtUri(Integer.parseInt(imageSource)));
                    }
                } catch (Exception ex) {
                    albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_song);
                }
            }
        }catch(IOException ex){
            // An IOException on the streamed path gives the placeholder, not the previous track's bitmap.
            ex.printStackTrace();
            albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_song);
        }
    }

    /**
     * Reports the wish to play rather than actual output: true also while buffering with
     * playWhenReady set, and false once the player is released.
     */
    public static Boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    /**
     * Shuffle picks any index in [0, size), which can be the current one again; otherwise the
     * index wraps, so with 5 items index 4 goes to 0. An empty list makes nextInt throw in shuffle
     * mode, or yields index 0, which then fails inside playCurrent.
     */
    private void playNext() {

        setBuffering(true);
        int nextIndex;

        if (AppState.isShuffle) {
            Random random = new Random();
            nextIndex = random.nextInt(AppState.itemsPrimary.size());
        } else {
            if (AppState.selectedIndex < (AppState.itemsPrimary.size() - 1)) {
                nextIndex = AppState.selectedIndex + 1;
            } else {
                nextIndex = 0;
            }
        }

        AppState.selectedIndex = nextIndex;
        playCurrent();

    }

    /**
     * Called on STATE_ENDED. Repeat seeks to the start, shuffle sets a random index directly, and
     * otherwise playNext advances and starts the track; in every branch playCurrent then runs for
     * the resulting selectedIndex.
     */
    private void playNextOnEnd(){
        if(AppState.isRepeat) {
            player.seekTo(0);
        }else{
            if(AppState.isShuffle){
                Random random=new Random();
                AppState.selectedIndex = random.nextInt(AppState.itemsPrimary.size());
           }else{
                playNext();
            }
        }

        playCurrent();
    }

    /**
     * Mirror of playNext: index 0 wraps to the last item, so with 5 items 0 goes to 4, and shuffle
     * ignores direction.
     */
    private void playPrevious() {

        setBuffering(true);
        int previousIndex;

        if (AppState.isShuffle) {
            Random random = new Random();
            previousIndex = random.nextInt(AppState.itemsPrimary.size());
        } else {
            if (AppState.selectedIndex > 0) {
                previousIndex = AppState.selectedIndex - 1;
            } else {
                previousIndex = AppState.itemsPrimary.size() - 1;
            }
        }

        AppState.selectedIndex = previousIndex;
        playCurrent();

    }

    /**
     * The int cast wraps positions beyond 2147483647 ms (about 24.8 days); ordinary track
     * positions pass through unchanged.
     */
    private void seekTo(long position) { player.seekTo((int)position); }

    /**
     * Returns 0 after releasePlayer has set the player to null, and otherwise the position in
     * milliseconds.
     */
    public long getCurrentPosition() {
        if (player == null) return 0;

        return player.getCurrentPosition();
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
    }

    /**
     * Registered with the AudioManager in onCreate, and unregistered in releasePlayer and
     * onDestroy.
     */
    ComponentName mediaButtonReceiver;

    /**
     * Pauses only on OFFHOOK or RINGING and never resumes. It calls player.setPlayWhenReady(false) directly, so
     * playRequested and the sleep timer are left unchanged. A missing state extra throws and is
     * only logged.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            try {
                if (player.getPlayWhenReady()) {
                    if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) || state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        player.setPlayWhenReady(false);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Fires on ACTION_AUDIO_BECOMING_NOISY. Unlike the phone receiver, it pauses through
     * togglePlayPause, so it also clears playRequested, cancels the sleep timer and updates the
     * notification icon.
     */
    BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Acts only while player.getPlayWhenReady() is true, so the toggle here can only take the first
                // branch.
                if (player.getPlayWhenReady()) {
                    togglePlayPause();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Sets up what the action handlers rely on before any onStartCommand: helpers, audio focus,
     * the media-button receiver, the phone and noisy receivers, the ExoPlayer with this class as
     * listener, a wake lock and the notification manager. The player is created idle, and nothing
     * plays until ACTION_PLAY runs playCurrent.
     */
    @Override
    public void onCreate() {

        musicApi = new NetworkHelper(getApplicationContext());
        songStorage = new DataLoader(getApplicationContext());

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once for the service's lifetime, not per track, and
        // audioFocusListener handles losing it.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mediaButtonReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

        // Registration failures are only logged; the later unregister calls sit in their own try
        // for the same reason.
        try {
            registerReceiver(phoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        bandwidthMeter = new DefaultBandwidthMeter();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), Util.getUserAgent(getApplicationContext(), "xity_90"), bandwidthMeter);

        extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();


        // Create a player instance.

        player = new SimpleExoPlayer.Builder(getApplicationContext()).setTrackSelector(trackSelector).build();
        player.addListener(this);

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PlayerService.class.getName());
        // Not reference-counted, so a single release frees it however many acquire calls came
        // before; onPlayerStateChanged relies on that.
        wakeLock.setReferenceCounted(false);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Arms the timer at service start, before any track plays, when the premium and
        // launchCount conditions hold.
        startSleepTimer();

        super.onCreate();
    }

    /**
     * Releases in this order: wake lock, player, focus and receivers, then the sleep timer and the
     * media session. After releasePlayer the static player is null, so player.stop throws and the
     * outer catch skips straight to cancelSleepTimer; releasePlayer has already unregistered those
     * receivers.
     */
    @Override
    public void onDestroy() {
        try {

            if (wakeLock.isHeld())
                wakeLock.release();

            player.stop();
            player.release();

            try {
                audioManager.abandonAudioFocus(audioFocusListener);

                unregisterReceiver(phoneStateReceiver);
                unregisterReceiver(noisyReceiver);
                audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        cancelSleepTimer();
        if (mediaSession != null)
            mediaSession.release();
        super.onDestroy();
    }

    /**
     * Pauses on permanent or transient loss through togglePlayPause, so playRequested, the timer
     * and the icon follow. Gaining focus again never resumes playback, and
     * AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK is not handled here.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            try {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (player.getPlayWhenReady()) {
                        togglePlayPause();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Dispatches on the intent action string, and unknown or missing actions do nothing. Any
     * exception, including the one from a null intent when the system recreates the sticky
     * service, is only logged. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            String playerAction = intent.getAction();
            if (playerAction != null) {
                switch (playerAction) {
                    case "action.ACTION_PLAY":
                        // playRequested is set before playCurrent so that ACTION_UPDATE_TIMER can
                        // restart the timer later.
                        AppState.playRequested = true;
                        playCurrent();
                        break;
                    case "action.ACTION_TOGGLE":
                        togglePlayPause();
                        break;
                    case "action.ACTION_SEEKTO":
                        // Requires a seekto long extra: an intent with no extras throws and is
                        // logged, and a missing key seeks to 0.
                        seekTo(intent.getExtras().getLong("seekto"));
                        break;
                    case "action.ACTION_STOP":
                        AppState.playRequested = false;
                        cancelSleepTimer();
                        releasePlayer(intent);
                        break;
                    case "action.ACTION_PREVIOUS":
                        // The check uses the flag of the track now playing, so skipping away from
                        // a downloaded track proceeds even without a network.
                        if (AppState.isStreaming && !musicApi.isNetworkAvailable())
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                        else
                            playPrevious();
                        break;
                    case "action.ACTION_NEXT":
                        if (AppState.isStreaming && !musicApi.isNetworkAvailable())
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                        else
                            playNext();
                        break;
                    case "action.ACTION_UPDATE_TIMER":
                        // Restarts the timer at the new length only while playback is requested;
                        // when paused, the new length applies at the next resume.
                        if(AppState.playRequested){
                            cancelSleepTimer();
                            startSleepTimer();
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return START_STICKY;
    }

    /**
     * Runs three independent steps in order: ENDED advances the list, READY with playWhenReady
     * finishes a track change or refreshes the icon, and the wake lock follows playWhenReady.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_ENDED) playNextOnEnd();

        if (playbackState == Player.STATE_READY && playWhenReady) {
            if (isPreparing) {
                isPreparing = false;
                AppState.isPlayerReady=true;

                setBuffering(false);

                // Posts the current track item object itself as an event-bus event.
                EventBusHolder.getEventBus().post(AppState.itemsPrimary.get(AppState.selectedIndex));

                // notificationBuilder is null only before the first track becomes ready, so the
                // notification and the foreground state begin here.
                if (notificationBuilder == null) {
                    createNotification();

                    notifyActivityPlayState();
                } else
                    updateNotification();
            } else {
                updatePlaybackIcon(player.getPlayWhenReady());
            }
        }

        // acquire(60000) holds the lock for at most one minute, and isHeld turns false once it
        // times out, so the next callback with playWhenReady true takes it again; paused states
        // release it.
        if (playWhenReady) {
            if (!wakeLock.isHeld())
                wakeLock.acquire(60000);
        } else if (wakeLock.isHeld())
            wakeLock.release();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Stops on any error rather than skipping ahead: playWhenReady is cleared and buffering ends,
     * but playRequested and the sleep timer stay as they were.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        player.setPlayWhenReady(false);
        setBuffering(false);

        notifyPlaybackState(false);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }
}
