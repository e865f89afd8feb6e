package app.listener;

import java.util.ArrayList;

import app.models.Song;

public interface SongsCallback {
    /**
     * SongsFetchTask calls this on the main thread before posting.
     */
    void onStart();

    /**
     * result is "1" when the server answered; status is its status code ("-1": unauthorised).
     */
    void onEnd(String result, String status, String message, ArrayList<Song> list);
}
