package app.coverage.data

import android.os.Build
import java.net.URLEncoder

/**
 * The app and device facts sent with every tile request. The app version and the SDK's consent
 * version stay null until the module builds it with them.
 */
data class ClientInfo(
    val appVersionName: String? = null,
    val consentVersion: Int? = null,
    val urlEncodedModel: String = URLEncoder.encode(Build.MODEL, "UTF-8"),
    val sdkInt: Int = Build.VERSION.SDK_INT
)
