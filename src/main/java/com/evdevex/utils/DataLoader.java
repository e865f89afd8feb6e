/*
 * Keeps the app's offline data in one SQLite database: downloaded and recently played songs keyed
 * by song id, playlists with generated ids, and playlist songs keyed by playlist and song. Every
 * write turns a Song into column values through songValues, and every song read goes through
 * readSongs, which rebuilds Song objects from full rows. Recent plays and playlists carry an
 * online flag, and their lookups filter on it. The tables are created the first time the database
 * is opened, by openDatabase or by any other read or write.
 */
package com.evdevex.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdevex.xity_90.R;

import java.io.File;
import java.util.ArrayList;

import app.models.PlaybackRequestEvent;
import app.models.Song;

/**
 * The app's SQLite store: downloaded songs, recently played songs, offline playlists and their
 * songs.
 */
public class DataLoader extends SQLiteOpenHelper {
    private static final String DB_NAME = "xity_90.db";
    private static final String TABLE_DOWNLOADS = "downloads";
    private static final String TABLE_RECENT = "recent";
    private static final String TABLE_PLAYLIST = "playlist";
    private static final String TABLE_PLAYLIST_SONGS = "playlist_songs";
    /**
     * Shared by three of the four tables, so songValues and readSongs can treat download, recent
     * and playlist-song rows alike; sid holds the song's id.
     */
    private static final String SONG_COLUMNS = "sid TEXT, title TEXT, artist TEXT, url TEXT, image TEXT, views TEXT, "
            + "downloads TEXT, rating TEXT, category TEXT, description TEXT, file_name TEXT";

    private final Context context;

    public DataLoader(Context context) {
        // Schema version 1: the helper calls onCreate only when the database file doesn't exist
        // yet, and reaches onUpgrade only if this number grows.
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // sid is the key, so each song has one download row and saving it again replaces that row.
        db.execSQL("CREATE TABLE " + TABLE_DOWNLOADS + " (" + SONG_COLUMNS + ", PRIMARY KEY (sid))");
        // Keyed by sid alone, so a song appears once here whichever online value it was last
        // played with; played holds the time in milliseconds.
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (" + SONG_COLUMNS + ", online INTEGER, played INTEGER, PRIMARY KEY (sid))");
        // AUTOINCREMENT ids only grow and aren't reused after a delete, so ordering by pid gives
        // creation order.
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST + " (pid INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        // pid stores the playlist's id as text, the form getPlaylists passes in; the composite key
        // allows each song once per playlist.
        db.execSQL("CREATE TABLE " + TABLE_PLAYLIST_SONGS + " (pid TEXT, " + SONG_COLUMNS + ", PRIMARY KEY (pid, sid))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database, creating its tables on first use, before the next screen reads it.
     */
    public void openDatabase() {
        getWritableDatabase();
    }

    /**
     * Fills the eleven shared song columns; callers add their table's own columns (online, played,
     * pid) before inserting.
     */
    private ContentValues songValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("sid", song.getId());
        values.put("title", song.getTitle());
        values.put("artist", song.getArtist());
        values.put("url", song.getUrl());
        values.put("image", song.getImage());
        values.put("views", song.getViews());
        values.put("downloads", song.getDownloads());
        values.put("rating", song.getAverageRating());
        values.put("category", song.getCategory());
        values.put("description", song.getDescription());
        values.put("file_name", song.getFileName());
        return values;
    }

    /**
     * Takes columns by name, so the query must return every song column; an empty cursor gives an
     * empty list. The cursor is closed here, so callers must not use it afterwards.
     */
    private ArrayList<Song> readSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        while (cursor.moveToNext()) {
            Song song = new Song(cursor.getString(cursor.getColumnIndex("sid")),
                    cursor.getString(cursor.getColumnIndex("title")),
                    cursor.getString(cursor.getColumnIndex("artist")),
                    cursor.getString(cursor.getColumnIndex("url")),
                    cursor.getString(cursor.getColumnIndex("image")),
                    cursor.getString(cursor.getColumnIndex("views")),
                    cursor.getString(cursor.getColumnIndex("downloads")),
                    cursor.getString(cursor.getColumnIndex("rating")),
                    cursor.getString(cursor.getColumnIndex("category")),
                    cursor.getString(cursor.getColumnIndex("description")));
            // file_name isn't a constructor argument, so it is set on the built song.
            song.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
            songs.add(song);
        }
        cursor.close();
        return songs;
    }

    /**
     * Records a downloaded song; its file is temp/<fileName>.mp3 under the app's folder.
     */
    public void saveSong(Song song) {
        // Replacing on conflict means downloading the same id again overwrites the earlier row
        // instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE_DOWNLOADS, null, songValues(song), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Boolean isDownloaded(String id) {
        // Only the key column is fetched; since sid is the primary key the count is 0 or 1.
        Cursor cursor = getReadableDatabase().query(TABLE_DOWNLOADS, new String[]{"sid"}, "sid = ?", new String[]{id}, null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }

    public ArrayList<Song> getDownloadedSongs() {
        // Every column, sorted by title.
        return readSongs(getReadableDatabase().query(TABLE_DOWNLOADS, null, null, null, null, null, "title"));
    }

    /**
     * The path of a downloaded song's file, or "" when the song isn't downloaded.
     */
    public String getDownloadedPath(String id) {
        Cursor cursor = getReadableDatabase().query(TABLE_DOWNLOADS, new String[]{"file_name"}, "sid = ?", new String[]{id}, null, null, null);
        String path = "";
        if (cursor.moveToFirst()) {
            // The path is the song folder plus file_name plus .mp3: file_name song_12_Hello gives
            // <song folder>/song_12_Hello.mp3.
            path = new File(getSongFolder(context), cursor.getString(0) + ".mp3").getAbsolutePath();
        }
        cursor.close();
        return path;
    }

    /**
     * The folder that downloaded songs are saved in.
     */
    public static File getSongFolder(Context context) {
        // Resolves to <external files dir>/<app name>/temp; the folder isn't created here,
        // downloadSong creates it before writing.
        return new File(context.getExternalFilesDir("") + File.separator + context.getString(R.string.app_name) + File.separator + "temp");
    }

    /**
     * Puts the song on top of the recently played ones.
     */
    public void addToRecent(Song song, Boolean isOnline) {
        ContentValues values = songValues(song);
        values.put("online", isOnline ? 1 : 0);
        // Replacing the old row stamps it with the current time, so playing a song again moves it
        // to the top of getRecentSongs.
        values.put("played", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict(TABLE_RECENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public ArrayList<Song> getRecentSongs(Boolean isOnline) {
        // Newest first by played; the flag is compared as the text 1 or 0.
        return readSongs(getReadableDatabase().query(TABLE_RECENT, null, "online = ?", new String[]{isOnline ? "1" : "0"}, null, null, "played DESC"));
    }

    /**
     * Adds a playlist and returns all playlists of the same kind.
     */
    public ArrayList<PlaybackRequestEvent> addPlaylist(String name, Boolean isOnline) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("online", isOnline ? 1 : 0);
        // The new pid isn't returned; the refreshed list holds the new playlist last, because
        // getPlaylists orders by pid.
        getWritableDatabase().insert(TABLE_PLAYLIST, null, values);
        return getPlaylists(isOnline);
    }

    public ArrayList<PlaybackRequestEvent> getPlaylists(Boolean isOnline) {
        ArrayList<PlaybackRequestEvent> playlists = new ArrayList<>();
        // Only id and name are read, in creation order.
        Cursor cursor = getReadableDatabase().query(TABLE_PLAYLIST, new String[]{"pid", "name"}, "online = ?", new String[]{isOnline ? "1" : "0"}, null, null, "pid");
        while (cursor.moveToNext()) {
            String id = cursor.getString(0);
            // Each playlist's songs come from a separate query, so every entry carries its full
            // song list.
            playlists.add(new PlaybackRequestEvent(id, cursor.getString(1), getPlaylistSongs(id)));
        }
        cursor.close();
        return playlists;
    }

    public void removePlaylist(String id) {
        // Song rows go first, so no playlist_songs rows are left under an id whose playlist is
        // gone.
        getWritableDatabase().delete(TABLE_PLAYLIST_SONGS, "pid = ?", new String[]{id});
        getWritableDatabase().delete(TABLE_PLAYLIST, "pid = ?", new String[]{id});
    }

    public ArrayList<Song> getPlaylistSongs(String playlistId) {
        // rowid follows insertion, so songs come back in the order they were added.
        return readSongs(getReadableDatabase().query(TABLE_PLAYLIST_SONGS, null, "pid = ?", new String[]{playlistId}, null, null, "rowid"));
    }

    public void addToPlaylist(String playlistId, Song song) {
        ContentValues values = songValues(song);
        values.put("pid", playlistId);
        // Ignoring the conflict means re-adding a song already in the playlist keeps the existing
        // row and its position.
        getWritableDatabase().insertWithOnConflict(TABLE_PLAYLIST_SONGS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
