package app.listener;

/**
 * Shows a result that updates while it is on screen (a history row).
 */
public interface ResultListener {
}
