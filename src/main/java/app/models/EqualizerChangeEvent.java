/*
 * Values are fixed at construction and read through getters for id, name, image and artist. The
 * simple name matches the bus event in app.bus.events, so imports must pick the right package.
 */
package app.models;

/**
 * A device album: id, name, cover image and thumbnail, artist.
 */
public class EqualizerChangeEvent {
    private String id, name, image, thumb, artist;

    public EqualizerChangeEvent(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getArtist() {
        return artist;
    }
}
