package app.sdk.core.measure.testing

import android.content.Context
import app.core.sdk.common.utils.Monitor
import app.core.sdk.common.utils.TestSettings
import app.measure.video.VideoConfig
import app.netspeed.stats.ExoPlayerTest
import app.netspeed.stats.VideoResource
import org.json.JSONObject

/** Makes the player tests of the legacy video job and the resolvers of their video pages. */
class VideoTestFactory(private val context: Context) {
    val sourceFactory = SourceFactory()

    /** A muted ExoPlayer test on its own thread; metadata probing is on unless the settings turn it off. */
    fun create(videoConfig: VideoConfig, backgroundConfig: JSONObject) =
        ExoPlayerTest(context, Monitor(), TestSettings(backgroundConfig.optBoolean("videoMetadata", true)), null)

    class SourceFactory {
        fun create(sourceName: String, id: String, parserVersion: String, decoderConfig: String, requestConfig: String,
                   clientConfig: String, extractorConfig: String) = Resolver(sourceName)
    }

    /** Makes a platform's page address from its format and the video's id. */
    class Resolver(val sourceName: String) {
        /**
         * urlFormat needs a %s for the id. For example, "/watch?v=%s" with "abc" gives
         * "/watch?v=abc". A malformed % sequence throws IllegalFormatException.
         */
        fun resolve(resource: String, urlFormat: String) = VideoResource(String.format(urlFormat, resource))
    }
}
