package app.bus.events;

/**
 * The player's state for the panel: type "buffer" (loading or not) or "playicon" (playing or
 * paused).
 */
public class PlaybackStateEvent {
    /**
     * A Boolean may be null; callers that unbox it would then throw.
     */
    private Boolean state;
    private String type;

    public PlaybackStateEvent(Boolean state, String type) {
        this.state = state;
        this.type = type;
    }

    public Boolean getState() {
        return state;
    }

    public String getType() {
        return type;
    }
}
