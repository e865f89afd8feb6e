/*
 * Runs one status request off the main thread. onPreExecute tells the listener it started, and
 * doInBackground posts the request and parses the JSON. onPostExecute hands the listener "1" or
 * "0" together with the status and message kept in the fields.
 */
package app.core.task;

import android.content.Context;
import android.os.AsyncTask;

import com.evdevex.utils.AppState;
import com.evdevex.utils.HttpHelper;
import com.evdevex.utils.NetworkHelper;

import org.json.JSONObject;

import app.core.listener.ServiceListener;

/**
 * Asks the backend for the app's status ("app_status"): its code and message, and the update
 * check's flag, version and page, which it stores in AppState.
 */
public class StatusCheckTask extends AsyncTask<String, String, String> {
    private final NetworkHelper networkHelper;
    private final ServiceListener listener;
    /**
     * Both start empty, so a failed request reports empty strings rather than null.
     */
    private String status = "", message = "";

    public StatusCheckTask(Context context, ServiceListener listener) {
        this.networkHelper = new NetworkHelper(context);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        String json = HttpHelper.requestBody(AppState.apiUrl, networkHelper.buildRequestParams("app_status", 0, "", "", "",
                "", "", "", "", "", "", "", "", "", "", AppState.defaultProfile.getId(), "", null));
        try {
            JSONObject object = new JSONObject(json);
            status = object.getString("status");
            message = object.optString("message");
            // A missing key gives false, and a missing version or update_url keeps AppState's
            // current value, so a sparse reply erases nothing.
            AppState.updateRequired = object.optBoolean("update_required", false);
            AppState.currentVersion = object.optString("version", AppState.currentVersion);
            AppState.updateUrl = object.optString("update_url", AppState.updateUrl);
            return "1";
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onEnd(result, status, message);
    }
}
