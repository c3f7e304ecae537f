/*
 * Reports one daily result with the SDK's version name and code, the host app's id, name and
 * target SDK, and the device's Android SDK level. It has no failure path: every run reports once
 * and then calls finishRun.
 */
package app.measure.video

import android.content.Context
import app.core.AppInfo
import app.permissions.DeviceSdk
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import org.json.JSONObject
import sdk.core.engine.job.factory.result.DailyResult
import task.scheduling.DateTimeRepository

/** Records the SDK's version and the app and Android it runs in. */
class SdkInfoJob(
    private val context: Context,
    private val dateTimeRepository: DateTimeRepository,
    private val deviceSdk: DeviceSdk,
    private val sdkVersionName: String,
    private val appInfo: AppInfo,
    private val sdkVersionCode: Int,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType = JobType.SDK_INFO.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        val time = dateTimeRepository.currentTimeMillis()
        // Each value goes under a fixed upper-case key, for example SDK_VERSION_CODE from the
        // constructor and ANDROID_SDK from DeviceSdk, so readers of this DailyResult depend on
        // these names.
        testListener?.onResult(jobType, DailyResult(time, startTime, taskName, jobType, dataEndpoint, time,
            JSONObject().put("SDK_VERSION_NAME", sdkVersionName).put("SDK_VERSION_CODE", sdkVersionCode)
                .put("PACKAGE_NAME", appInfo.appId()).put("APP_NAME", appInfo.appName())
                .put("ANDROID_TARGET_SDK", appInfo.targetSdkVersion()).put("ANDROID_SDK", deviceSdk.sdkVersion)))
        finishRun(startTime, taskName)
    }
}
