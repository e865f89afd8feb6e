package app.common.listeners;

/**
 * Hears when an ad slot is done (shown, closed or not filled), so the tapped item can go on.
 */
public interface PlaylistListener {
    void onAdFinished(int position, String source);

    /**
     * Empty by default, so listeners that only need onAdFinished override nothing else.
     */
    default void onAdShowing() {
    }
}
