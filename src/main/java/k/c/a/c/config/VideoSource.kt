package k.c.a.c.config

/** One video the headless test may play: picked by [weight] (percent), at [quality], its routine the part of [resourceId] after "-". */
data class VideoSource(val weight: Int, val quality: String, val url: String, val resourceId: String) {
    companion object {
        /** A copy of [source] with the given values; each set bit of [mask] (1 weight, 2 quality, 4 url, 8 resourceId) keeps the source's. */
        @JvmStatic
        fun copy(source: VideoSource, weight: Int, quality: String?, url: String?, resourceId: String?, mask: Int) = VideoSource(
            if (mask and 1 != 0) source.weight else weight, if (mask and 2 != 0) source.quality else quality!!,
            if (mask and 4 != 0) source.url else url!!, if (mask and 8 != 0) source.resourceId else resourceId!!)
    }
}
