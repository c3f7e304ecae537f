package app.common.video

/** How a video source is played: a YouTube id is resolved first, a hosted file is played as is. */
enum class VideoRoutine(val platformName: String) {
    YOUTUBE("YouTube"),
    FACEBOOK("Facebook"),
    NETFLIX("Netflix"),
    HOSTED("Hosted"),
    UNKNOWN("Unknown");

    /**
     * The match is on the exact, case-sensitive name: "YOUTUBE" finds YOUTUBE, while "youtube" or
     * any other text gives UNKNOWN.
     */
    companion object {
        /** The routine of a source's code, such as "YOUTUBE" in "ExoPlayer-youtube". */
        fun fromCode(code: String) = values().firstOrNull { it.name == code } ?: UNKNOWN
    }
}
