package app.mode;

/**
 * What the simulation is connected to or busy with; menus and statistics
 * follow it.
 */
public enum ConnectionState {
    /**
     * DEFAULT is the start state, and leaveState goes back to it unless a state beneath is set.
     */
    DEFAULT,
    VIDEO,
    ONLINE_CLIENT,
    ONLINE_SERVER,
    TRAINING_WITH_OBJECTS
}
