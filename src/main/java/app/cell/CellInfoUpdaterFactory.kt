/*
 * Holds the config, permission checker, executors, crash reporter and SDK level that the
 * repository reads to choose and build a cell info provider.
 */
package app.cell

import app.core.crash.CrashReporter
import app.core.SdkVersion
import k.c.a.c.config.BackgroundConfig
import app.sdk.main.common.permission.PermissionChecker

class CellInfoUpdaterFactory(
        val backgroundConfig: BackgroundConfig,
        val permissionChecker: PermissionChecker,
        val executorFactory: ExecutorFactory,
        val crashReporter: CrashReporter,
        val deviceSdk: SdkVersion
)
