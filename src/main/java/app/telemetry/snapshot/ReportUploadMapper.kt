/*
 * Builds the JSON text uploaded for a batch of test results. The text holds an "installation"
 * object describing the device and app, and a "reports" array of flat rows. Results that share a
 * time() value are grouped, and each group becomes as many rows as its longest MultiResult holds.
 * Every row merges the key/value maps returned by the per-type mappers passed to the constructor.
 * Installation data are read from Build and DeviceProfile on each call, then converted by
 * deviceInstallationInfoMapper.
 */
package app.telemetry.snapshot

import android.os.Build
import k.c.a.c.config.DeviceInstallationInfo
import app.task.mapper.Mapper
import k.c.a.c.speedtest.TestResult
import app.core.DeviceProfile
import sdk.core.engine.job.factory.result.DailyResult
import sdk.core.engine.job.factory.result.DeviceSnapshot
import sdk.core.engine.job.factory.result.DownloadSpeedResult
import sdk.core.engine.job.factory.result.LatencyResult
import sdk.core.engine.job.factory.result.MultiResult
import sdk.core.engine.job.factory.result.PublicIpResult
import sdk.core.engine.job.factory.result.ReflectionResult
import sdk.core.engine.job.factory.result.SpeedResult
import sdk.core.engine.job.factory.result.TracerouteResult
import sdk.core.engine.job.factory.result.UdpResult
import sdk.core.engine.job.factory.result.UploadResult
import sdk.core.engine.job.factory.result.VideoTest.VideoTestResult
import sdk.common.util.json.putIfNotNull as putNullable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each result mapper returns a flat map, and all maps merged into one row share a single key
 * space. If two mappers produce the same key, the row keeps whichever value was merged last.
 */
class ReportUploadMapper(
    private val speedResultMapper: Mapper<SpeedResult, Map<String, Any?>>,
    private val downloadSpeedResultMapper: Mapper<DownloadSpeedResult, Map<String, Any?>>,
    private val uploadSpeedResultMapper: Mapper<UploadResult, Map<String, Any?>>,
    private val latencySpeedResultMapper: Mapper<LatencyResult, Map<String, Any?>>,
    private val videoSpeedResultMapper: Mapper<VideoTestResult, Map<String, Any?>>,
    private val coreResultItemMapper: Mapper<DeviceSnapshot, Map<String, Any?>>,
    private val dailyResultMapper: Mapper<DailyResult, Map<String, Any?>>,
    private val udpResultMapper: Mapper<UdpResult, Map<String, Any?>>,
    private val publicIpResultUploadMapper: Mapper<PublicIpResult, Map<String, Any?>>,
    private val deviceInstallationInfoMapper: Mapper<DeviceInstallationInfo, JSONObject>,
    private val deviceProfile: DeviceProfile,
    private val reflectionResultUploadMapper: Mapper<ReflectionResult, Map<String, Any?>>,
    private val tracerouteResultUploadMapper: Mapper<TracerouteResult, Map<String, Any?>>,
) : Mapper<List<TestResult>, String> {

    /**
     * Produces {"installation": {...}, "reports": [...]}. An empty input still yields an empty
     * "reports" array.
     */
    override fun map(input: List<TestResult>): String {
        val result = JSONObject()

        // A throw from buildInstallationInfo or addReports is passed on, so that a partial upload
        // ("{}", or the installation without "reports") is never sent as a whole one.
        try {
            result.put("installation", buildInstallationInfo())

            val reportsJSON = JSONArray()
            addReports(reportsJSON, input)
            result.put("reports", reportsJSON)
        } catch (e: Exception) {
            throw IllegalStateException("The results upload could not be built", e)
        }

        return result.toString()
    }

    private fun addReports(reportsJSON: JSONArray, from: List<TestResult>) {
        // Groups results by time() and keeps input order within each group. A HashMap gives no
        // order among the times, so rows for different times come out in hash order, not
        // chronologically.
        val metaResultsMap = HashMap<Long, ArrayList<TestResult>>()
        for (result in from) {
            val results = metaResultsMap[result.time()] ?: ArrayList()
            results.add(result)
            metaResultsMap[result.time()] = results
        }
        val resultsMap = HashMap<Long, ArrayList<ResultRow>>()
        for (metaTime in metaResultsMap.keys) {
            // A MultiResult counts as its results.size and any other result counts as 1. For a
            // group holding a MultiResult of 3 items and one DeviceSnapshot, maxResults is 3. A
            // group made only of empty MultiResults gets 0 rows and no resultsMap entry.
            var maxResults = 0
            metaResultsMap[metaTime]?.forEach {
                val count = (it as? MultiResult)?.results?.size ?: 1
                if (count > maxResults) {
                    maxResults = count
                }
            }

            for (i in 0 until maxResults) {
                val resultsForTime = HashMap<String, Any?>()
                metaResultsMap[metaTime]?.forEach {
                    // Row i takes the i-th item of each MultiResult, skipping any MultiResult
                    // shorter than i+1. A plain result repeats in every row, so in the example
                    // above the DeviceSnapshot's fields appear in all 3 rows.
                    val test = if (it is MultiResult) it.results.getOrNull(i) ?: return@forEach else it
                    // Types not listed here add no fields, but they still set NAME below.
                    when (test) {
                        is DeviceSnapshot -> resultsForTime += coreResultItemMapper.map(test)
                        is SpeedResult -> resultsForTime += speedResultMapper.map(test)
                        is DailyResult -> resultsForTime += dailyResultMapper.map(test)
                        is UdpResult -> resultsForTime += udpResultMapper.map(test)
                        is LatencyResult -> resultsForTime += latencySpeedResultMapper.map(test)
                        is DownloadSpeedResult -> resultsForTime += downloadSpeedResultMapper.map(test)
                        is UploadResult -> resultsForTime += uploadSpeedResultMapper.map(test)
                        is VideoTestResult -> resultsForTime += videoSpeedResultMapper.map(test)
                        is PublicIpResult -> resultsForTime += publicIpResultUploadMapper.map(test)
                        is ReflectionResult -> resultsForTime += reflectionResultUploadMapper.map(test)
                        is TracerouteResult -> resultsForTime += tracerouteResultUploadMapper.map(test)
                    }
                    // Each merged result overwrites NAME. A row's NAME therefore comes from the
                    // last result in the group that reached this line for index i.
                    resultsForTime["NAME"] = test.name()
                }

                // The time's list is created on its first row only, so rows for one time are
                // appended in index order.
                if (!resultsMap.containsKey(metaTime)) {
                    resultsMap[metaTime] = ArrayList<ResultRow>()
                }

                val values = LinkedHashMap<String, Any?>()
                // Keys go into a LinkedHashMap in String natural order, so the row map iterates
                // sorted. Each entry passes through putNullable rather than plain assignment.
                resultsForTime.keys.sorted().forEach { values.putNullable(it, resultsForTime[it]) }
                resultsMap[metaTime]?.add(ResultRow(values))
            }

        }

        // Flattens all groups into one array, with the rows of one time kept together and in index
        // order.
        for (metaTime in resultsMap.keys) {
            resultsMap[metaTime]?.forEach {
                reportsJSON.put(JSONObject(it.values.toMap()))
            }
        }
    }

    /**
     * Any throw from the profile lookups reaches the catch in map, which passes it on.
     */
    private fun buildInstallationInfo(): JSONObject {
        // The string templates turn values into text, so a null there would appear as the text
        // "null". apiKey falls back to an empty string when getApiSecrets() or its apiKey is null.
        // lat and lon are null unless the last location is valid.
        val installationObj = DeviceInstallationInfo(
            model = Build.MODEL,
            deviceBrand = Build.MANUFACTURER,
            modelCode = deviceProfile.telephonyInfo.getManufacturerCode(),
            packageName = "${deviceProfile.parentApplication.appId()}",
            androidV = deviceProfile.telephonyInfo.androidVersion(),
            androidSdk = deviceProfile.telephonyInfo.androidSdk(),
            apiLevel = deviceProfile.telephonyInfo.apiLevel(),
            timeStamp = "${System.currentTimeMillis()}",
            apiKey = deviceProfile.secureInfoRepository.getApiSecrets()?.apiKey ?: "",
            deviceIdHash = deviceProfile.deviceIdHasher.hashIMEI(deviceProfile.telephonyInfo.imei()),
            installationId = deviceProfile.installationInfoRepository.installationId(),
            serialNumber = deviceProfile.deviceHardware.getSerialNumber(),
            tacCode = deviceProfile.telephonyInfo.getTAC(),
            speedTestConfig = "${deviceProfile.configRepository.getConfig().configId}",
            appName = deviceProfile.parentApplication.appName(),
            sdkVersion = "${deviceProfile.parentApplication.sdkVersion()}",
            allowLocation = deviceProfile.permissionChecker.isLocationAllowed(),
            hasPrecise = deviceProfile.permissionChecker.hasLocationPermission(),
            hasCoarse = deviceProfile.permissionChecker.hasCoarseLocationPermission(),
            hasUsage = deviceProfile.permissionChecker.hasUsageAccess(),
            configInfoCore = deviceProfile.configRepository.hasTask("core"),
            configInfoSpeeds = deviceProfile.configRepository.hasTask("speeds"),
            configInfoWifiSpeeds = deviceProfile.configRepository.hasTask("speeds_wifi"),
            retries = deviceProfile.telephonyInfo.textFormatter.format(deviceProfile.retryCount),
            isGpApp = deviceProfile.googlePlayRepository.status,
            lat = if (deviceProfile.locationRepository.lastLocation().isValid()) deviceProfile.locationRepository.lastLocation().latitude else null,
            lon = if (deviceProfile.locationRepository.lastLocation().isValid()) deviceProfile.locationRepository.lastLocation().longitude else null,
            operator = deviceProfile.telephonyInfo.getNetworkOperatorName(),
            rsrp = deviceProfile.telephonyInfo.rsrp(),
            simCount = deviceProfile.telephonyInfo.getPhoneCount(),
            installationVersion = 4
        )
        // The device-info mapper decides the JSON layout of the installation object.
        return deviceInstallationInfoMapper.map(installationObj)
    }

    /**
     * Holds one report row. addReports passes a LinkedHashMap, so the sorted key order built there
     * is kept when the row is read back.
     */
    private class ResultRow(val values: HashMap<String, Any?> = HashMap())
}
