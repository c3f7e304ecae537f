/*
 * Empty marker interface; ErrorForwarder holds one as its failure target.
 */
package app.config;

public interface NetworkMarker {
}
