/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package app.location.listener;

public interface LocationEventMarker {
}
