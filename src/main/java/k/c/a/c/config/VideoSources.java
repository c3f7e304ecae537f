package k.c.a.c.config;

/**
 * Fixed video sources in SD and HD for each player variant.
 */
public final class VideoSources {
    public static final VideoSources instance = new VideoSources();
    /**
     * The identifier is passed as it stands and is not a URL.
     */
    public static final VideoSource YOUTUBE_SD = new VideoSource(25, "SD", "99QCFOcv9uQ", "ExoPlayer-youtube");
    // The last argument is a mask of the fields taken over from the source
    public static final VideoSource YOUTUBE_HD = VideoSource.copy(VideoSources.YOUTUBE_SD, 0, "HD", null, null, 13);
    public static final VideoSource HOSTED_SD = new VideoSource(25, "SD", "https://video.example/video/360_clipped.mp4", "ExoPlayer-hosted");
    /**
     * Uses mask 9 rather than 13 because it passes its own URL in place of null.
     */
    public static final VideoSource HOSTED_HD = VideoSource.copy(VideoSources.HOSTED_SD, 0, "HD", "https://video.example/video/720_clipped.mp4", null, 9);
}
