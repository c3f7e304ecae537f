/*
 * Wraps a single Long speed value with no other state.
 */
package app.measure.video.result

class SpeedMap(val speed: Long)
