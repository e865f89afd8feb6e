package app.core.listener;

public interface ServiceListener {
    /**
     * StatusCheckTask calls this on the main thread, before the request.
     */
    void onStart();

    /**
     * result is "1" when the server answered; status is its status code ("1", "-1", "-2").
     */
    void onEnd(String result, String status, String message);
}
