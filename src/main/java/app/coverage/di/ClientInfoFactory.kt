package app.coverage.di

import android.os.Build
import app.common.Utils
import app.coverage.data.ClientInfo
import app.sdk.Sdk

/**
 * The device model is given as it is; the tile URL's builder escapes it with the other params.
 */
object ClientInfoFactory: Function2<q.a.c.n.a, q.a.c.k.a, Any> {
    override fun invoke(scope: q.a.c.n.a, params: q.a.c.k.a): Any {
        return ClientInfo(
            Utils.getAppVersionName(k.b.a.d.a.b(scope)),
            (scope.a(Sdk::class, null, null) as Sdk).getConsentVersion(),
            Build.MODEL,
            Build.VERSION.SDK_INT
        )
    }
}
