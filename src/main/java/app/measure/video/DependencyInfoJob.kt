/*
 * Builds one JSON object with the player library version, the SDK's version name and code, and the
 * device's Android SDK level. It reports that object as a DailyResult, then finishes the run.
 */
package app.measure.video

import app.cell.TelephonyFactory
import app.core.AppInfo
import app.dependency.DependencyVersion
import app.permissions.DeviceSdk
import app.sdk.main.common.permission.PermissionChecker
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import org.json.JSONObject
import sdk.core.engine.job.factory.result.DailyResult
import task.scheduling.DateTimeRepository

/** Records the versions of the libraries the SDK's jobs depend on, with the SDK's own. */
class DependencyInfoJob(
    private val appInfo: AppInfo,
    private val deviceSdk: DeviceSdk,
    private val sdkVersionCode: Int,
    private val sdkVersionName: String,
    private val dateTimeRepository: DateTimeRepository,
    private val telephonyFactory: TelephonyFactory,
    private val permissionChecker: PermissionChecker,
    private val dependencyVersion: DependencyVersion,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType = JobType.DEPENDENCY_INFO.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        // Read once, so both time fields of the result carry the same value.
        val time = dateTimeRepository.currentTimeMillis()
        // putOpt drops the EXOPLAYER_VERSION key when DependencyVersion gives null, as it does
        // when the library class can't be loaded. The other three keys are always written.
        testListener?.onResult(jobType, DailyResult(time, startTime, taskName, jobType, dataEndpoint, time,
            JSONObject().putOpt("EXOPLAYER_VERSION", dependencyVersion.exoPlayerVersion())
                .put("SDK_VERSION_NAME", sdkVersionName).put("SDK_VERSION_CODE", sdkVersionCode)
                .put("ANDROID_SDK", deviceSdk.sdkVersion)))
        finishRun(startTime, taskName)
    }
}
