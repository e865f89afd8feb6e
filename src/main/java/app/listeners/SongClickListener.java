package app.listeners;

import app.models.Song;

/**
 * Taps on a list's rows; the other events have empty defaults.
 */
public interface SongClickListener {
    /**
     * Each adapter chooses the position; DownloadAdapter gives the full list's index.
     */
    void onItemClick(int position);

    default void onClick() {
    }

    default void onSongAction(Song song) {
    }

    default void onSongMenuClick(Song song) {
    }

    default void onListChanged() {
    }

    default void onEmptyClick() {
    }
}
