package app.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist (id, name and its songs). Posted on the event bus as well, to tell the player that
 * the list it plays has grown.
 */
public class PlaybackRequestEvent implements Serializable {
    /**
     * Fixed so serialized playlists read back after compatible class changes; Song is Serializable
     * too.
     */
    private static final long serialVersionUID = 1L;

    private String id, name;
    private ArrayList<Song> songs;

    public PlaybackRequestEvent(String id, String name, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        // Kept, not copied: changes made through getSongs change this playlist.
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
