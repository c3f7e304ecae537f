package app.coverage.data

import android.os.Build

/**
 * The app and device facts sent with every tile request. The app version and the SDK's consent
 * version stay null until the module builds it with them.
 */
data class ClientInfo(
    val appVersionName: String? = null,
    val consentVersion: Int? = null,
    val model: String = Build.MODEL,
    val sdkInt: Int = Build.VERSION.SDK_INT
)
