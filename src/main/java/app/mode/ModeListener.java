package app.mode;

/**
 * Told by the {@link EventManager} of every change of the connection state.
 */
public interface ModeListener {

    /**
     * Called in the order the listeners were added, on every setState and also for an unchanged
     * state.
     */
    public void onModeChanged(ConnectionState state);

}
