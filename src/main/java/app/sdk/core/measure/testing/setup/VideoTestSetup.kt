package app.sdk.core.measure.testing.setup

import app.netspeed.stats.PlayerTest
import app.sdk.core.measure.testing.VideoTestFactory

/** A configured player test with what it plays: the resource, resolved through [resolver] when [urlFormat] is set. */
class VideoTestSetup(val player: PlayerTest, val sourceName: String, val resource: String, val urlFormat: String?,
                     val resolver: VideoTestFactory.Resolver?, val maxDuration: Long)
