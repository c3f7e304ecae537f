/*
 * Empty marker interface declaring no members, so implementing it requires nothing.
 */
package app.location.listener;

public interface LocationMarker {
}
