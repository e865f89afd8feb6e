package app.models;

import java.io.Serializable;

/**
 * One song: from the backend (url and image are links) or downloaded (image is the local picture,
 * fileName the stored file's name).
 */
public class Song implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized songs readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Counts and the rating are kept as strings exactly as sent; any arithmetic needs parsing by
     * the reader. Song defines no equals, so lists compare songs by identity.
     */
    private String id, title, artist, url, image, views, downloads, averageRating, category, description;
    /**
     * Not set by the constructor; they stay null until the setters run for a downloaded song.
     */
    private String fileName, filePath, thumbnailPath;

    public Song(String id, String title, String artist, String url, String image, String views,
                String downloads, String averageRating, String category, String description) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.views = views;
        this.downloads = downloads;
        this.averageRating = averageRating;
        this.category = category;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    /**
     * The only backend field with a setter, so a downloaded song can point its picture at the
     * local copy.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getAverageRating() {
        return averageRating;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
