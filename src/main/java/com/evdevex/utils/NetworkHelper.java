/*
 * Gathers helpers that screens call around the network and the device: connectivity checks, the
 * encoded form body sent to the backend, themed dialogs, share and browser intents, number and
 * column-width formatting, and window styling from stored settings. Its state is the Context it
 * was built with and a Preferences instance read for dark mode and the bottom-view flag.
 * downloadSong ties several parts together: it checks the network, names the file from the song,
 * fetches it off the main thread with OkHttp, writes it into DataLoader's song folder, then hands
 * the result to ThumbnailCache on the main thread. showMaintenance needs the Context to be an
 * Activity.
 */
package com.evdevex.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.evdevex.xity_90.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.models.Song;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Network state, the backend's request body, dialogs, song download and share, and small display
 * helpers.
 */
public class NetworkHelper {
    private final Context context;
    private final Preferences preferences;

    public NetworkHelper(Context context) {
        this.context = context;
        // Read only for the dark-mode and bottom-view flags.
        this.preferences = new Preferences(context);
    }

    public Boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The body of a request to AppState.apiUrl: the form field "data", Base64 of a JSON object with
     * SaltedSigner's salt and sign, the method name and its parameters. Empty parameters are left
     * out; no caller sends a file, so image must be null.
     */
    public RequestBody buildRequestParams(String methodName, int page, String catId, String songId, String artistId,
                                          String albumId, String searchText, String rate, String name, String email,
                                          String password, String phone, String type, String title, String message,
                                          String userId, String deviceId, File image) {
        // Starts from SaltedSigner's serialized fields, then adds the method name and page; page
        // is always sent, even when 0.
        JsonObject json = new Gson().toJsonTree(new SaltedSigner()).getAsJsonObject();
        json.addProperty("method_name", methodName);
        json.addProperty("page", page);
        String[][] params = {{"cat_id", catId}, {"song_id", songId}, {"artist_id", artistId}, {"album_id", albumId},
                {"search_text", searchText}, {"rate", rate}, {"name", name}, {"email", email}, {"password", password},
                {"phone", phone}, {"type", type}, {"title", title}, {"message", message}, {"user_id", userId},
                {"device_id", deviceId}};
        // Null and empty values are both skipped: with only songId set to 12, the sole extra field
        // is song_id.
        for (String[] param : params) {
            if (param[1] != null && !param[1].isEmpty()) {
                json.addProperty(param[0], param[1]);
            }
        }
        // The whole JSON text is Base64-encoded into a single form field.
        return new FormBody.Builder().add("data", SaltedSigner.base64Encode(json.toString())).build();
    }

    private AlertDialog.Builder dialogBuilder(String title, String message) {
        return new AlertDialog.Builder(context, R.style.ThemeDialog).setTitle(title).setMessage(message);
    }

    public void showErrorDialog(String title, String message) {
        dialogBuilder(title, message).setPositiveButton(android.R.string.ok, null).show();
    }

    public void showAuthError(String message) {
        showErrorDialog(context.getString(R.string.error_unauth_access), message);
    }

    /**
     * The server is under maintenance: the only way on is to leave.
     */
    public void showMaintenance(String message) {
        // Not cancelable, so back or a tap outside can't dismiss it; the exit button casts the
        // stored context to Activity and finishes it.
        dialogBuilder(context.getString(R.string.maintenance), message).setCancelable(false)
                .setPositiveButton(context.getString(R.string.exit), (dialog, which) -> ((Activity) context).finish())
                .show();
    }

    public void openUpdatePage(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK allows starting the browser from a context that isn't an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public Uri getAlbumArtUri(int albumId) {
        // Appends the id to the media store's album-art content URI: id 5 adds /5 to that path.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public void shareSong(Song song, Boolean withLink) {
        String text = song.getTitle() + " - " + song.getArtist();
        if (withLink) {
            // The link goes on its own line after title and artist.
            text += "\n" + song.getUrl();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks each time which app to share with; NEW_TASK allows starting it from a
        // non-Activity context.
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /**
     * 950 → "950", 1250 → "1.3K", 2500000 → "2.5M".
     */
    public String formatNumber(double number) {
        if (number < 1000) {
            // Below 1000 the fraction is dropped: 999.9 gives 999.
            return String.valueOf((long) number);
        }
        // exp counts powers of 1000: for 45000 the log ratio is about 1.55, so exp is 1, the value
        // 45.0 and the suffix K, giving 45.0K.
        int exp = (int) (Math.log(number) / Math.log(1000));
        // Locale.US keeps a dot as the decimal separator whatever the device locale; the index is
        // exp - 1 because K stands for exp 1.
        return String.format(java.util.Locale.US, "%.1f%c", number / Math.pow(1000, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * The width of one of columns equal columns across the screen, with spacingDp between them and
     * at both edges.
     */
    public int getColumnWidth(int columns, int spacingDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts dp to pixels with the screen density.
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp, metrics);
        // There are columns + 1 gaps: 1080 px wide, 3 columns, 10 dp at density 3 (30 px) gives
        // (1080 - 120) / 3 = 320.
        return (int) ((metrics.widthPixels - (columns + 1) * spacing) / columns);
    }

    public Boolean isDarkMode() {
        return preferences.isDarkMode();
    }

    public Boolean isBottomViewHidden() {
        return preferences.isBottomViewHidden();
    }

    public void setupWindow(Window window) {
        // Black in dark mode, otherwise the theme's dark primary colour.
        window.setStatusBarColor(ContextCompat.getColor(context, isDarkMode() ? R.color.black : R.color.colorPrimaryDark));
    }

    /**
     * Downloads the song: its MP3 goes to DataLoader.getSongFolder, then ThumbnailCache saves its
     * picture and records it.
     */
    public void downloadSong(Song song) {
        // Without network nothing is fetched; the user only sees a toast.
        if (!isNetworkAvailable()) {
            Toast.makeText(context, context.getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }
        // Each run of characters outside A-Z, a-z and 0-9 becomes one underscore: id 12 with title
        // Hello, World! gives song_12_Hello_World_.
        String name = "song_" + song.getId() + "_" + song.getTitle().replaceAll("[^A-Za-z0-9]+", "_");
        File file = new File(DataLoader.getSongFolder(context), name + ".mp3");
        Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
        // doInBackground runs off the main thread and onPostExecute on it, which is where the
        // toasts and ThumbnailCache calls happen.
        new AsyncTask<String, String, BufferedSource>() {
            @Override
            protected BufferedSource doInBackground(String... strings) {
                // A new client for each download, allowing up to 25 seconds between reads.
                OkHttpClient client = new OkHttpClient.Builder().readTimeout(25, TimeUnit.SECONDS).build();
                try (Response response = client.newCall(new Request.Builder().url(song.getUrl()).build()).execute()) {
                    // An HTTP error status writes nothing and reports failure the same way an
                    // exception does.
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    // Creates the song folder on first download; the body is then written in full
                    // before returning.
                    file.getParentFile().mkdirs();
                    BufferedSource source = response.body().source();
                    // try-with-resources closes the sink, which flushes it, before the method
                    // returns.
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.writeAll(source);
                    }
                    // Non-null tells onPostExecute the file was written; the same object is then
                    // passed on to ThumbnailCache.
                    return source;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BufferedSource source) {
                // Null covers both a failed response and an exception.
                if (source == null) {
                    Toast.makeText(context, context.getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                    return;
                }
                ThumbnailCache cache = ThumbnailCache.getInstance();
                // The shared ThumbnailCache instance is given the file name first, then the file's
                // absolute path, the source and the song.
                cache.init(context, name);
                cache.loadThumbnail(file.getAbsolutePath(), source, song);
            }
        }.execute();
    }
}
