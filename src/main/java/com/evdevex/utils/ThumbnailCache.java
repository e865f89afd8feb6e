/*
 * Downloads a song's cover image in the background, saves it as a local JPEG and stores the song
 * with that path. loadThumbnail derives a file name from the song path and runs downloadImage off
 * the main thread. Back on the main thread it updates the song, saves it through the DataLoader
 * and posts an event on the shared bus. The one instance holds the context and DataLoader that
 * init sets, so init must come first.
 */
package com.evdevex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;
import com.evdevex.xity_90.R;

import app.models.Song;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThumbnailCache {
    private static ThumbnailCache instance;
    private Context context;
    private DataLoader store;

    private ThumbnailCache() {
    }

    /**
     * Lazily creates the one instance; it holds no context until init is called.
     */
    public static ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    // Replaces the file extension (if any) with the given suffix.
    public String withSuffix(File file, String suffix) {
        String name = file.getAbsolutePath();
        int dotIndex = name.lastIndexOf('.');
        // The last dot in the whole path counts: /music/track.mp3 with suffix "" gives
        // /music/track.
        if (dotIndex > 0) {
            return name.substring(0, dotIndex) + suffix;
        } else {
            return name + suffix;
        }
    }

    public void init(Context context, String fileName) {
        this.context = context;
        new Crypto(new com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain(context),
                new SystemNativeCryptoLibrary());
        new Entity(fileName);
        store = new DataLoader(context);
    }

    public void loadThumbnail(String songPath, okio.BufferedSource source, Song song) {
        try {
            Log.d("Jordan", "File namr : " + songPath);
            // The ".mp3" appended here is stripped again by withSuffix, so the file name is the
            // last path segment of songPath with any extension removed.
            File file = new File(withSuffix(new File(songPath.concat(".mp3")), ""));
            // For songPath /m/track.mp3 the steps give /m/track.mp3.mp3, then /m/track.mp3, and
            // the replace leaves the name track.
            String name = file.getName().replace(".mp3", "");
            new AsyncTask<String, String, String>() {
                String downloadPath;

                @Override
                protected String doInBackground(String... strings) {
                    // Runs off the main thread and turns the "0" failure result into the status
                    // that onPostExecute checks.
                    downloadPath = downloadImage(song.getImage(), name);
                    if (!downloadPath.equals("0")) {
                        return "1";
                    } else {
                        return "0";
                    }
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);

                    if (s.equals("1")) {
                        song.setImage(downloadPath);
                    } else {
                        // On failure both the image and the thumbnail path become the literal
                        // string "null", not a Java null.
                        downloadPath = "null";
                        song.setImage("null");
                    }

                    song.setThumbnailPath(downloadPath);

                    song.setFileName(name);
                    // Saved only after the image, thumbnail path and file name are set, so the
                    // stored song carries all three.
                    store.saveSong(song);
                    // The lists rebind, so the song's download button goes.
                    EventBusHolder.getEventBus().post(new app.bus.events.EqualizerChangeEvent("", "", "", ""));


                }
            }.execute();


        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Downloads the image, re-encodes it as JPEG and returns the local path, or "0" on failure.
    public String downloadImage(String imgURL, String name) {
        try {
            // An empty URL becomes "null", which has no protocol, so like a null URL it makes the
            // URL constructor throw MalformedURLException, an IOException, and the method returns
            // "0".
            if (imgURL != null && imgURL.equals(""))
                imgURL = "null";
            URL url = new URL(imgURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            // Data that is no image (an error page) decodes to null.
            if (myBitmap == null)
                return "0";
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Re-encoded at JPEG quality 80 whatever the source format was.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            // Uses the context from init; the folder is tempim inside an app-named folder under
            // the external files dir.
            File file = new File(context.getExternalFilesDir("") + File.separator + context.getString(R.string.app_name) + File.separator + "/tempim/");
            if (!file.exists()) {
                file.mkdirs();
            }
            File imageFile = new File(file, name + ".jpg");
            // createNewFile does nothing if the file exists, and the stream then truncates it, so
            // a song with the same name overwrites the old image.
            imageFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                fos.write(bos.toByteArray());
            } finally {
                fos.close();
            }
            return imageFile.getAbsolutePath();
        } catch (IOException e) {
            return "0";
        }
    }

}
