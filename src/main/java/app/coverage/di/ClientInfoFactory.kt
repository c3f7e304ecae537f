package app.coverage.di

import android.os.Build
import app.common.Utils
import app.coverage.model.ClientInfo
import app.sdk.Sdk
import java.net.URLEncoder

/**
 * The device model is URL-encoded as UTF-8 so names with spaces or symbols stay valid in a URL.
 */
object ClientInfoFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        return ClientInfo(
            Utils.getAppVersionName(k.b.a.d.a.b(scope)),
            (scope.a(Sdk::class, null, null) as Sdk).getConsentVersion(),
            URLEncoder.encode(Build.MODEL, "UTF-8"),
            Build.VERSION.SDK_INT
        )
    }
}
