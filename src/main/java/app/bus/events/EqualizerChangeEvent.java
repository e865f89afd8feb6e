package app.bus.events;

/**
 * Tells the song lists that the playing song changed, so the equalizer moves to its row; empty
 * values clear the track info.
 */
public class EqualizerChangeEvent {
    /**
     * Final fields: a posted event cannot change while subscribers read it.
     */
    public final String id, title, artist, image;

    public EqualizerChangeEvent(String id, String title, String artist, String image) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.image = image;
    }
}
