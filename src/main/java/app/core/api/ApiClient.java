package app.core.api;

import android.os.Handler;
import android.os.Looper;

import com.evdevex.utils.AppState;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the backend's ad settings and suggestions, beside AppState.apiUrl.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static ApiService getService() {
        // Keeps apiUrl up to its last '/', which Retrofit needs as its base: "x/api/index.php"
        // gives "x/api/".
        String baseUrl = AppState.apiUrl.substring(0, AppState.apiUrl.lastIndexOf('/') + 1);
        // One client is reused until apiUrl moves to another folder.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they run on the main thread.
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit.create(ApiService.class);
    }
}
