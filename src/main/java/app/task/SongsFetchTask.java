/*
 * The caller builds the request body. doInBackground posts it, reads "status" and "message", and
 * turns each entry of "items" into a Song. onPostExecute passes the collected list to the callback
 * with "1" or "0".
 */
package app.task;

import android.os.AsyncTask;

import com.evdevex.utils.AppState;
import com.evdevex.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.listener.SongsCallback;
import app.models.Song;
import okhttp3.RequestBody;

/**
 * Posts a songs request to AppState.apiUrl and reads the page of songs from the answer's "items".
 */
public class SongsFetchTask extends AsyncTask<String, String, String> {
    private final SongsCallback callback;
    private final RequestBody requestBody;
    /**
     * A fresh list per task; the callback receives this same object.
     */
    private final ArrayList<Song> songs = new ArrayList<>();
    private String status = "", message = "";

    public SongsFetchTask(SongsCallback callback, RequestBody requestBody) {
        this.callback = callback;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            JSONObject object = new JSONObject(HttpHelper.requestBody(AppState.apiUrl, requestBody));
            status = object.getString("status");
            message = object.optString("message");
            // The items array is optional: without it the task still returns "1" with an empty
            // list.
            JSONArray items = object.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // Every key except category is required. An entry missing one throws, giving "0",
                // but the songs parsed before it stay in the list handed on. The JSON key "rating"
                // fills averageRating, and an absent category becomes null.
                songs.add(new Song(item.getString("id"), item.getString("title"), item.getString("artist"),
                        item.getString("url"), item.getString("image"), item.getString("views"),
                        item.getString("downloads"), item.getString("rating"), item.optString("category", null),
                        item.getString("description")));
            }
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onEnd(result, status, message, songs);
    }
}
