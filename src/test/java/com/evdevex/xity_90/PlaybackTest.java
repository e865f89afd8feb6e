/*
 * Robolectric tests for PlayerService and the player panel. Playback starts as a user's tap starts
 * it, from the first song of MainActivity's list; Robolectric only records the service start, so
 * the test builds the service from that intent itself and sends every later command as an intent
 * with an action string. The service's static player and the AppState statics (selected index,
 * song list, repeat, shuffle, premium, timer minutes) are read and set directly. Background
 * preparing is awaited by polling the player's state while the main looper runs.
 */
package com.evdevex.xity_90;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevex.utils.AppState;
import com.evdevex.utils.DataLoader;
import com.google.android.exoplayer2.Player;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Jobs 8 and 9: the player service and the player panel.
 */
public class PlaybackTest extends AppTestBase {

    /**
     * Set by playFirstSong; send and chooseFiveMinutes need it set first.
     */
    private ServiceController<PlayerService> service;

    /**
     * Delivers an action to the running service as a new start command with start id 1.
     */
    private void send(String action) {
        service.withIntent(new Intent(action)).startCommand(0, 1);
    }

    private MainActivity playFirstSong() {
        MainActivity main = startMain();
        RecyclerView list = SongsTest.list(main, R.id.rv_latest);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_songlist).performClick();
        Screens.settle(200);
        Intent play = shadowOf((Application) app()).getNextStartedService();
        // The service is built from the exact intent the app asked to start, so it gets the app's
        // song and action.
        service = Robolectric.buildService(PlayerService.class, play).create().startCommand(0, 1);
        waitFor(Player.STATE_READY);
        return main;
    }

    /**
     * Polls in steps of 100 ms for at most 100 steps (10 s of looper time); a null player counts
     * as not there yet. The final assert reports the state reached when the wait ran out.
     */
    private static void waitFor(int state) {
        for (int i = 0; i < 100 && (PlayerService.player == null || PlayerService.player.getPlaybackState() != state); i++) {
            Screens.settle(100);
        }
        assertEquals(state, PlayerService.player.getPlaybackState());
    }

    @Test
    public void playReachesReadyAndShowsTheSong() {
        MainActivity main = playFirstSong();
        Screens.settle(300);
        assertTrue(PlayerService.isPlaying());
        // Notification 101 must have the "onlinemp3_ch_1" channel and 4 actions, the second
        // reading Pause while the song plays.
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertEquals("onlinemp3_ch_1", notification.getChannelId());
        assertEquals(4, notification.actions.length);
        assertEquals("Pause", notification.actions[1].title);
        assertEquals("Morning Signal", ((TextView) main.findViewById(R.id.tv_min_title)).getText().toString());
        // Playing a song also records it first in the recent songs.
        assertEquals("Morning Signal", new DataLoader(app()).getRecentSongs(true).get(0).getTitle());
    }

    @Test
    public void endOfTrackPlaysTheNextOne() {
        playFirstSong();
        // Runs the looper for up to 3 s while the first song is still selected, so the track can
        // end and the service move on to index 1.
        for (int i = 0; i < 30 && AppState.selectedIndex == 0; i++) {
            Screens.settle(100);
        }
        assertEquals(1, AppState.selectedIndex);
        waitFor(Player.STATE_READY);
        assertTrue(PlayerService.isPlaying());
    }

    @Test
    public void controlsToggleSkipWrapSeekAndStop() {
        MainActivity main = playFirstSong();
        send("action.ACTION_TOGGLE");
        assertFalse(PlayerService.isPlaying());
        // After a pause, the notification's second action must read Play.
        assertEquals("Play", shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101).actions[1].title);
        send("action.ACTION_TOGGLE");
        assertTrue(PlayerService.isPlaying());
        send("action.ACTION_PREVIOUS");
        // Previous from index 0 wraps to the last song; the next command wraps from there back to
        // 0.
        assertEquals(AppState.itemsPrimary.size() - 1, AppState.selectedIndex);
        send("action.ACTION_NEXT");
        assertEquals(0, AppState.selectedIndex);
        waitFor(Player.STATE_READY);
        // Seek takes its target in milliseconds from the long extra "seekto".
        service.withIntent(new Intent("action.ACTION_SEEKTO").putExtra("seekto", 800L)).startCommand(0, 1);
        assertTrue(PlayerService.player.getCurrentPosition() >= 800);
        setOffline();
        // Without a network the next command must leave the index at 0.
        send("action.ACTION_NEXT");
        assertEquals(0, AppState.selectedIndex);
        send("action.ACTION_STOP");
        // Stop must clear the static player and take the service out of the foreground.
        assertNull(PlayerService.player);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void focusLossNoisyAudioRingingAndMediaButtonPause() {
        playFirstSong();
        PlayerService playerService = service.get();
        // A transient loss of audio focus pauses; each toggle after a pause starts play again for
        // the next case.
        playerService.audioFocusListener.onAudioFocusChange(android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(PlayerService.isPlaying());
        send("action.ACTION_TOGGLE");
        app().sendBroadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Screens.settle(100);
        assertFalse(PlayerService.isPlaying());
        send("action.ACTION_TOGGLE");
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_RINGING));
        Screens.settle(100);
        assertFalse(PlayerService.isPlaying());

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app().getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // Drains the queue of started services, so the check below reads only the start the media
        // button causes.
        while (shadowOf((Application) app()).getNextStartedService() != null) { }
        // Sent as an ordered broadcast, as the platform sends media button intents; the app's
        // receiver must turn it into ACTION_TOGGLE.
        app().sendOrderedBroadcast(button, null);
        Screens.settle(100);
        assertEquals("action.ACTION_TOGGLE", shadowOf((Application) app()).getNextStartedService().getAction());
    }

    /** Chooses the dialog's 5 minutes and hands the service the update it is sent. */
    private void chooseFiveMinutes(MainActivity main) {
        main.showTimerDialog();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Item 1 of the timer list is the 5-minute entry; the activity records the minutes in
        // AppState.launchCount.
        shadowOf(dialog.getListView()).performItemClick(1);
        Screens.settle(100);
        assertEquals(5, AppState.launchCount);
        Intent update = shadowOf((Application) app()).getNextStartedService();
        assertEquals("action.ACTION_UPDATE_TIMER", update.getAction());
        // The activity's request is only recorded, so the test hands it to the running service.
        service.withIntent(update).startCommand(0, 1);
    }

    @Test
    public void sleepTimerStaysOffWithoutPremium() {
        MainActivity main = playFirstSong();
        // Clears earlier broadcasts so that the loop below checks only those sent after the timer
        // is chosen.
        shadowOf((Application) app()).clearBroadcastIntents();
        chooseFiveMinutes(main);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // The update only clears the countdown (0); no time is ever sent.
        for (Intent sent : shadowOf((Application) app()).getBroadcastIntents())
            if (sent.getAction().endsWith(".TIMER_CHANGED"))
                assertEquals(0, sent.getLongExtra("remaining_time", -1));
        // With no countdown running, the timer label stays empty and play goes on.
        assertEquals("", ((TextView) main.findViewById(R.id.tv_music_timer)).getText().toString());
        assertTrue(PlayerService.isPlaying());
    }

    @Test
    public void premiumSleepTimerCountsDownAndStops() {
        MainActivity main = playFirstSong();
        AppState.isPremium = true;
        chooseFiveMinutes(main);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // After 2 s of 5 minutes the label shows 4:5x, such as 4:58.
        assertTrue(((TextView) main.findViewById(R.id.tv_music_timer)).getText().toString().contains("4:5"));
        while (shadowOf((Application) app()).getNextStartedService() != null) { }
        // Five minutes on, the timer must ask the service to stop and the label must be empty
        // again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
        assertEquals("action.ACTION_STOP", shadowOf((Application) app()).getNextStartedService().getAction());
        assertEquals("", ((TextView) main.findViewById(R.id.tv_music_timer)).getText().toString());
    }

    @Test
    public void timerLeftByARingingPauseIsReplacedOnResume() {
        MainActivity main = playFirstSong();
        AppState.isPremium = true;
        chooseFiveMinutes(main);
        // Two minutes into the 5-minute timer, a ringing phone pauses play and the toggle resumes
        // it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
        app().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(android.telephony.TelephonyManager.EXTRA_STATE, android.telephony.TelephonyManager.EXTRA_STATE_RINGING));
        Screens.settle(100);
        send("action.ACTION_TOGGLE");
        while (shadowOf((Application) app()).getNextStartedService() != null) { }
        // Four more minutes pass the point, 3 minutes after resuming, where the first timer would
        // end; no started service may be a stop.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(4));
        for (Intent started = shadowOf((Application) app()).getNextStartedService(); started != null; started = shadowOf((Application) app()).getNextStartedService())
            assertFalse("action.ACTION_STOP".equals(started.getAction()));
    }

    @Test
    public void repeatReplaysTheSongAndShufflePicksWithinTheList() {
        playFirstSong();
        AppState.isRepeat = true;
        // With repeat on, 3 s let the song end and start again at the same index.
        Screens.settle(3000);
        waitFor(Player.STATE_READY);
        assertEquals(0, AppState.selectedIndex);
        AppState.isRepeat = false;
        AppState.isShuffle = true;
        java.util.Set<Integer> picked = new java.util.HashSet<>();
        // With shuffle on, each of 20 skips must stay inside the list and, taken together, pick
        // more than one index.
        for (int i = 0; i < 20; i++) {
            send("action.ACTION_NEXT");
            assertTrue(AppState.selectedIndex >= 0 && AppState.selectedIndex < AppState.itemsPrimary.size());
            picked.add(AppState.selectedIndex);
        }
        assertTrue(picked.size() > 1);
    }
}
