package app.measure.video

import app.cell.CellInfoRepository
import app.cell.NetworkTypeResolver
import app.cell.TelephonyFactory
import app.core.AppInfo
import app.core.ConsentListener
import app.core.DeviceApi
import app.core.measurement.status.NetworkCapability
import app.core.status.BatteryStatus
import app.core.status.DataUsageCollector
import app.core.status.DeviceSettings
import app.core.status.DeviceStatusRepository
import app.core.status.DhcpStatus
import app.core.status.EsimStatusFactory
import app.core.status.FiveGFieldDataCollectorFactory
import app.core.status.LteReflectionCollectorFactory
import app.core.status.ScreenStatus
import app.core.status.WifiStatus
import app.measure.ip.DevicePublicIpRepository
import app.permissions.DeviceSdk
import app.sdk.main.common.permission.PermissionChecker
import k.c.a.c.config.BackgroundConfig
import k.c.a.c.config.ConnectionState
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import org.json.JSONArray
import org.json.JSONObject
import sdk.core.engine.job.factory.result.DailyResult
import sdk.network.NetworkStateRepository
import task.scheduling.ConfigRepository
import task.scheduling.DateTimeRepository
import task.scheduling.LocationRepository

/**
 * Records the device: make and model, the app, permissions, the enabled tasks, the location, the
 * telephony and network state, and the cells it sees where location permission allows.
 */
class DeviceInfoJob(
    private val deviceSdk: DeviceSdk,
    private val deviceApi: DeviceApi,
    private val appInfo: AppInfo,
    private val locationRepository: LocationRepository,
    private val configProvider: ConfigRepository,
    private val networkTypeProvider: NetworkTypeResolver,
    private val cellConfig: BackgroundConfig,
    private val consentListeners: List<ConsentListener>,
    private val telephonyFactory: TelephonyFactory,
    private val permissionChecker: PermissionChecker,
    private val deviceSettings: DeviceSettings,
    private val sdkVersionName: String,
    private val sdkVersionCode: Int,
    private val networkStatusProvider: NetworkStateRepository,
    private val fiveGFieldDataCollectorFactory: FiveGFieldDataCollectorFactory,
    private val wifiStatus: WifiStatus,
    private val dhcpStatus: DhcpStatus,
    private val dateTimeRepository: DateTimeRepository,
    private val networkCapability: NetworkCapability,
    private val batteryStatus: BatteryStatus,
    private val deviceStatusRepository: DeviceStatusRepository,
    private val lteReflectionCollectorFactory: LteReflectionCollectorFactory,
    private val screenStatus: ScreenStatus,
    private val esimStatusFactory: EsimStatusFactory,
    private val devicePublicIpRepository: DevicePublicIpRepository,
    private val cellInfoRepository: CellInfoRepository,
    private val dataUsageCollector: DataUsageCollector,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType = JobType.DEVICE_INFO.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        val telephony = telephonyFactory.create()
        val location = locationRepository.lastLocation()
        val values = JSONObject()
            .put("MODEL", deviceApi.model()).put("MANUFACTURER", deviceApi.manufacturer())
            .put("ANDROID_SDK", deviceSdk.sdkVersion).put("PACKAGE_NAME", appInfo.appId())
            .put("ANDROID_TARGET_SDK", appInfo.targetSdkVersion())
            .put("SDK_VERSION_NAME", sdkVersionName).put("SDK_GENERATION", sdkVersionCode)
            // granted 0, denied -1, as the upload writes them
            .put("PM_READ_PHONE_STATE", code(permissionChecker.hasPhoneStatePermission() == true))
            .put("PM_ACCESS_FINE_LOCATION", code(permissionChecker.hasLocationPermission()))
            .put("PM_ACCESS_COARSE_LOCATION", code(permissionChecker.hasCoarseLocationPermission()))
            .put("PM_ACCESS_BACKGROUND_LOCATION", code(permissionChecker.hasBackgroundLocationPermission()))
            .put("IS_CORE_ENABLED", if (configProvider.hasTask("core")) 1 else 0)
            .put("IS_SPEED_CELL_ENABLED", if (configProvider.hasTask("speeds")) 1 else 0)
            .put("IS_SPEED_WIFI_ENABLED", if (configProvider.hasTask("speeds_wifi")) 1 else 0)
            .putOpt("PHONE_TYPE", telephony.phoneType()).put("PHONE_COUNT", telephony.getPhoneCount() ?: -1)
            .putOpt("TOS_NETWORK_ID", telephony.networkOperator()).putOpt("TOS_NETWORK_ID_SIM", telephony.simOperator())
            .putOpt("TOS_NETWORK_NAME", telephony.getNetworkOperatorName())
            .putOpt("TOS_NETWORK_NAME_SIM", telephony.simOperatorName())
            .put("NETWORK_TYPE", networkTypeProvider.toNetworkType(telephony.dataNetworkType() ?: 0).name)
            .put("IS_CONNECTED", networkCapability.isConnected())
            .put("IS_WIFI_CONNECTED", networkStatusProvider.getWifiTransportState() == ConnectionState.CONNECTED)
            .put("IS_WIFI_ENABLED", wifiStatus.isWifiEnabled()).putOpt("DHCP_SERVER", dhcpStatus.dhcpServer())
            .put("AIRPLANE_MODE", deviceSettings.isAirplaneModeOn())
            .put("BATTERY_LEVEL", batteryStatus.level()).put("CHARGING", batteryStatus.isCharging())
            .put("POWER_SAVE", deviceStatusRepository.isPowerSaveMode()).put("SCREEN_ON", screenStatus.isScreenOn())
            .put("ESIM_ENABLED", esimStatusFactory.isEsimEnabled())
            .put("TOTAL_RX_BYTES", dataUsageCollector.totalRxBytes()).put("TOTAL_TX_BYTES", dataUsageCollector.totalTxBytes())
            .putOpt("PUBLIC_IP", devicePublicIpRepository.publicIp())
            .put("CELL_INFO", JSONArray(cellInfoRepository.getCellInfo(telephony).map { it.toString() }))
        if (location.isValid()) values.put("TOS_LATITUDE", location.latitude).put("TOS_LONGITUDE", location.longitude)
        val time = dateTimeRepository.currentTimeMillis()
        testListener?.onResult(jobType, DailyResult(time, startTime, taskName, jobType, dataEndpoint, time, values))
        finishRun(startTime, taskName)
    }

    private fun code(granted: Boolean) = if (granted) 0 else -1
}
