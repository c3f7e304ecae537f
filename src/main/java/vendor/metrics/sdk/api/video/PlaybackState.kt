package vendor.metrics.sdk.api.video

/** A player's state, as the player sources report it. */
enum class PlaybackState { IDLE, BUFFERING, READY, ENDED, UNKNOWN }
