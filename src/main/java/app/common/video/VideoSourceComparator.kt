package app.common.video

import k.c.a.c.config.VideoSource

/** Orders video sources by weight, lightest first, for the weighted pick. */
class VideoSourceComparator : Comparator<VideoSource> {
    /**
     * Equal weights compare as 0, so a stable sort keeps their order.
     */
    override fun compare(first: VideoSource, second: VideoSource) = first.weight.compareTo(second.weight)
}
