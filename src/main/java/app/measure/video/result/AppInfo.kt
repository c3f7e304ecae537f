package app.measure.video.result

/** The app, SDK and config versions a report row carries, with the permission states. */
class AppInfo(
    val cohortId: String,
    val appVersionCode: Int,
    val dcVersionCode: Int,
    val dbVersionCode: Int,
    val androidVersion: String,
    val androidSdk: Int,
    val clientVersionCode: Int,
    val reportConfigRevision: Int,
    val reportConfigId: Int,
    val configHash: String,
    val time: Long,
    val networkRoaming: Boolean,
    val readPhoneState: Int?,
    val accessFineLocation: Int?,
    val accessCoarseLocation: Int?,
    val accessBackgroundLocation: Int?,
    val exoplayerVersion: String?
)
