package app.mode;

import java.util.Vector;

/**
 * Holds the current connection state and tells the listeners of each change.
 */
public final class EventManager {

    private static EventManager instance = null;

    private final Vector<ModeListener> listeners = new Vector<ModeListener>();
    /**
     * The state beneath is never reset by leaveState. It stays until setStateBeneath is called
     * again.
     */
    private ConnectionState state = ConnectionState.DEFAULT;
    /** The state that leaving another one goes back to: what still runs beneath it. */
    private ConnectionState beneath = ConnectionState.DEFAULT;

    private EventManager() {
    }

    public static synchronized EventManager getInstance() {
        if (instance == null) {
            instance = new EventManager();
        }
        return instance;
    }

    public final void addListener(final ModeListener listener) {
        this.listeners.add(listener);
    }

    public final ConnectionState getState() {
        return this.state;
    }

    /**
     * Enters the given state and tells every listener.
     */
    public final void setState(final ConnectionState state) {
        // Listeners are told even when the state does not change.
        this.state = state;
        // Works on a copy, so a listener added while the listeners are being told is first called
        // on the next change.
        final ModeListener[] current = this.listeners.toArray(new ModeListener[0]);
        for (int i = 0; i < current.length; i++) {
            current[i].onModeChanged(state);
        }
    }

    /**
     * Sets the state that {@link #leaveState} goes back to, such as the replay
     * mode while a replay runs beneath a training or a session.
     */
    public final void setStateBeneath(final ConnectionState beneath) {
        this.beneath = beneath;
    }

    /**
     * Goes back to the state beneath, {@link ConnectionState#DEFAULT} unless
     * another is set, if the current state is one of the given ones.
     */
    public final void leaveState(final ConnectionState... states) {
        // Does nothing when states is empty or the current state is not one of them.
        for (int i = 0; i < states.length; i++) {
            if (this.state == states[i]) {
                setState(this.beneath);
                return;
            }
        }
    }
}
