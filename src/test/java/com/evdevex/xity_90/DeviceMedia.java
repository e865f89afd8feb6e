/*
 * Serves MediaStore's authority from an in-memory SQLite database. install registers the provider
 * with Robolectric and must run before addSong or any MediaStore query. addSong inserts through
 * the content resolver. query picks the table or view from the URI's third path segment, so audio
 * rows and the albums and artists grouped from them can be read back. Delete and update change
 * nothing and return 0.
 */
package com.evdevex.xity_90;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store for tests and runs (Robolectric has none): audio rows that the run
 * inserts, with the albums and artists views that MediaStore derives from them.
 */
public class DeviceMedia extends ContentProvider {
    private SQLiteDatabase db;

    public static void install() {
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /**
     * Puts a song on the device, as a file of the given path.
     */
    public static void addSong(android.content.Context context, String title, String artist, long artistId, String album, long albumId, String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ARTIST_ID, artistId);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
        // Set to 1 so the "is_music != 0" filter in loadDeviceSongs matches every added song.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.DATA, path);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that lasts only as long as this provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, is_music INTEGER, _data TEXT)");
        // One row per album_id; album_art is always NULL and numsongs counts the album's rows.
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art, COUNT(*) AS numsongs FROM media GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist FROM media GROUP BY artist_id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The path segments of ".../external/audio/media" are external, audio and media, so index
        // 2 names the "media" table; an albums URI names the "albums" view the same way.
        return db.query(uri.getPathSegments().get(2), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert goes to media whatever the URI; the returned URI carries the new row id,
        // which is -1 when the insert fails.
        return ContentUris.withAppendedId(uri, db.insert("media", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
