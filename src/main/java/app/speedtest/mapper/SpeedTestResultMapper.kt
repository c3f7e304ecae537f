/*
 * Folds job results into one CurrentSpeedTestResult. A null current starts a new one; otherwise
 * the given object is changed in place and returned, so each call's return value is passed in as
 * current for the next call.
 */
package app.speedtest.mapper

import app.speedtest.model.CurrentSpeedTestResult
import k.c.a.c.speedtest.TestResult
import sdk.core.engine.job.factory.result.DownloadSpeedResult
import sdk.core.engine.job.factory.result.LatencyResult
import sdk.core.engine.job.factory.result.UploadResult

/** Merges one job result into the live result of the test. */
class SpeedTestResultMapper {
    fun map(sdkResult: TestResult?, current: CurrentSpeedTestResult?): CurrentSpeedTestResult {
        val result = current ?: CurrentSpeedTestResult()
        // Only the matched type's fields change; a null or other result leaves the object as it
        // was. Latency example: medians 30, 45 and 40 with success counts 0, 2 and 1 give 40.
        when (sdkResult) {
            // The lowest median over the endpoints that answered; -1 when none did.
            is LatencyResult -> result.minMedianLatency =
                sdkResult.endpoints.filter { it.successCount > 0 }.minOfOrNull { it.median } ?: -1
            is DownloadSpeedResult -> {
                result.downloadSpeed = sdkResult.downloadSpeed
                result.downloadSize = sdkResult.downloadFileSize
                result.downloadTestDuration = sdkResult.testDuration
            }
            is UploadResult -> {
                result.uploadSpeed = sdkResult.uploadSpeed
                result.uploadSize = sdkResult.uploadFileSize
                result.uploadTestDuration = sdkResult.testDuration
            }
        }
        return result
    }
}
