/*
 * Values are set once in the constructor and read through getters; there are no setters.
 */
package app.models;

/**
 * A device artist: id, name, image and thumbnail.
 */
public class Artist {
    private String id, name, image, thumb;

    public Artist(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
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
}
