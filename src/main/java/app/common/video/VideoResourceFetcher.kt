package app.common.video

import app.core.crash.CrashReporter
import app.sdk.core.measure.testing.VideoTestFactory
import k.c.a.c.config.VideoSource

/** Finds the address a video source plays from; [logger] hears of sources it can't place. */
class VideoResourceFetcher(val resourceResolver: ResourceResolver, val logger: CrashReporter) {

    /** Makes the page address of a platform's video from the source's id, through the legacy test's resolver. */
    class ResourceResolver(private val resolver: VideoTestFactory.Resolver, private val urlFormat: String) {
        /**
         * The source's url field goes to the resolver with urlFormat, and only the resolved
         * address is returned.
         */
        fun resolveUrl(source: VideoSource): String = resolver.resolve(source.url, urlFormat).url
    }
}
