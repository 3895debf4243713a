package app.multiplayer;

/**
 * All pilot entries are dropped; the descriptions are requested anew.
 */
public final class ResetEvent {
}
