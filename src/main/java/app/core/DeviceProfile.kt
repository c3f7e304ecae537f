package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import app.cell.TelephonyInfo
import app.core.storage.keyvalue.KeyValueRepository
import app.sdk.main.common.permission.PermissionChecker
import task.scheduling.ApiSecretStore
import task.scheduling.ConfigRepository
import task.scheduling.LocationRepository
import java.security.MessageDigest
import java.util.UUID

/** The device, app and installation facts an upload describes itself with. */
class DeviceProfile(
    val telephonyInfo: TelephonyInfo,
    val parentApplication: AppInfo,
    val secureInfoRepository: ApiSecretStore,
    val deviceIdHasher: DeviceIdHasher,
    val installationInfoRepository: InstallationInfoRepository,
    val deviceHardware: DeviceHardware,
    val configRepository: ConfigRepository,
    val googlePlayRepository: GooglePlayRepository,
    val locationRepository: LocationRepository,
    val permissionChecker: PermissionChecker
) {
    /** How many times the current upload has been tried again. */
    var retryCount = 0
}

/** Hashes a device id, so the id itself is never sent. */
class DeviceIdHasher {
    /**
     * A null id gives a null hash. Otherwise the UTF-8 bytes become 64 lowercase hex characters.
     */
    fun hashIMEI(imei: String?): String? = imei?.let {
        // %02x keeps leading zeros, so byte 0x0a gives "0a" and every hash has the same length.
        MessageDigest.getInstance("SHA-256").digest(it.toByteArray()).joinToString("") { b -> "%02x".format(b) }
    }
}

/** An id made once per installation and kept in the SDK's key-value store. */
class InstallationInfoRepository(private val keyValueRepository: KeyValueRepository) {
    /**
     * The first call makes and stores a random UUID; later calls read the same id back from the
     * store.
     */
    fun installationId(): String = keyValueRepository.getString("installation_id", null)
        ?: UUID.randomUUID().toString().also { keyValueRepository.putString("installation_id", it) }
}

class DeviceHardware {
    /** Null when the app may not read the serial number. */
    @SuppressLint("MissingPermission", "HardwareIds")
    fun getSerialNumber(): String? = try {
        // Throws SecurityException without the needed permission, which becomes null below.
        Build.getSerial()
    } catch (e: SecurityException) {
        null
    }
}

/** Whether the app was installed from Google Play. */
class GooglePlayRepository(private val context: Context) {
    /**
     * False when any other installer, or none, put the app on the device.
     */
    @Suppress("DEPRECATION")
    val status: Boolean
        get() = context.packageManager.getInstallerPackageName(context.packageName) == "com.android.vending"
}
