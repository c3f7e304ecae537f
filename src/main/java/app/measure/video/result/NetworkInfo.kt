package app.measure.video.result

/** The versions and config of a reflection report, with the reflection itself. */
class NetworkInfo(
    val time: Long,
    val appVersionCode: Int,
    val dcVersionCode: Int,
    val dbVersionCode: Int,
    val androidVersion: String,
    val androidSdk: Int,
    val clientVersionCode: Int,
    val cohortId: String,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val reflection: String
)
