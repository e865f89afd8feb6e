/*
 * Turns media-button broadcasts into a play/pause toggle for PlayerService. It sends
 * "action.ACTION_TOGGLE" on key-down only, and only when PlayerService.getInstance() is non-null.
 */
package com.evdevex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evdevex.xity_90.PlayerService;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Shown for every broadcast, before the action is checked.
        Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();
        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        int action = event.getAction();
        // Key-up events are ignored so that one press toggles only once.
        if (action == KeyEvent.ACTION_DOWN) {
            if (PlayerService.getInstance() != null) {
                Intent playIntent = new Intent(context, PlayerService.class);
                playIntent.setAction("action.ACTION_TOGGLE");
                context.startService(playIntent);
            }
        }
        // Runs for key-up events as well, stopping lower-priority receivers of an ordered
        // broadcast from getting the event.
        abortBroadcast();
    }
}
