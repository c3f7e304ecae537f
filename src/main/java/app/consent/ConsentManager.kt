/*
 * Keeps a stored user-agreement flag in preferences in step with the SDK's runtime consent state.
 * applyStoredConsent reads that flag together with the preferences manager's data-collection check
 * and sends control to grantConsent or revokeConsent. grantConsent first runs enableSdk, which
 * initialises DeviceUtils and, while the config repository reports the SDK as off, switches it on
 * and schedules an ENABLE_SDK command. Each path sets AppRuntime's application before using its
 * repositories. The consent repository and TaskScheduler are only touched when DeviceUtils reports
 * a data-collection state opposite to the one being applied.
 */
package app.consent

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.core.content.edit
import app.preferences.AppPreferences
import app.core.AppRuntime
import app.sdk.init.DeviceUtils
import app.sdk.init.ScheduledTasksManager
import app.task.schedule.CommandType
import app.task.schedule.TaskScheduler
import common.util.putEnum

internal class ConsentManager(
  private val context: Context,
  private val preferencesManager: AppPreferences
) : ConsentHandler {

  override fun enableSdk() {
    DeviceUtils.initialise(
        context,
        "5NowYY08qnQl+NOuQtWCEENRp+r34QjEk/aUSy9EXZx0Dygy8hBgXBrpG2G6qj3ZgqnNLpAJHRBEeVz8So6K4gV1bgdiOkFGBw+wdgbgURyMnkF7HuSaDuyjpu7E1DQ6pgSXm3LmCZX0VhW5vamoDFAU83fJTeOfZ1/uBTT1/pPoUAncFRQixMtX95yQuihgfOvXEL74xHOlIcA3grxUjI7YuMfo3QcIC3QR98VkRhSXJqWbmtmP3AK3TW/e9KWfcSd0z/EdJisEaBWq7ru2S1ZxQShOc9fQ7mAsqyvu+ijmQwH651yhgtSoWJEguHz8xizvVnLeNU0yDokUSs4+0QUYFsvAuc43e9UEIr3sm+64seE4I4uNzJhndVSGK26TyT+vfOFzsF3Sfk4u4zZspkiky0yLbN5Vd5ZUHSh/+qKjYxvDmQqobd4aP2zXGoc9dP34/2pvozHSNKEZTM3kc7RGAInwZungxwME2z1tdUgeNEMzSDwVLbNa8cCWHNBPCR1i3JFbqS+Wit3SCA+fRJl49crRRNW2dDkvGrE+qtaFNHEM+/eDgOtj2LsnuiuoPg7s6BteH3MGLyDyHiDEB4Fn0QLyMp/Vv+1iPeR6QLsDTsKqKAY6pEsmJKdx8MywB1n5xGc0r4/THA5inIbNQg=="
    )

    val application = context.applicationContext as Application
    AppRuntime.apply {
      setApplication(application.applicationContext as Application)
      // Guards the scheduling, so a repeat call while the SDK is already enabled only
      // re-initialises DeviceUtils and sets the application.
      if (!configRepository().isSdkEnabled()) {
        setApplication(application)
        configRepository().setSdkEnabled(true)

        val taskScheduler = TaskScheduler.instance
        configRepository()
        val extras = Bundle()
        // The scheduler receives the command type in the extras under "EXECUTION_TYPE".
        extras.putEnum("EXECUTION_TYPE", CommandType.ENABLE_SDK)
        taskScheduler.schedule(context, extras)
      }
    }
  }

  /**
   * Stored true and allowed true leads to grantConsent; stored false, or allowed false, makes
   * takeIf yield null and leads to revokeConsent. run returns Unit, which is non-null, so the
   * elvis branch never also runs after a grant.
   */
  override fun applyStoredConsent() {
    preferencesManager.preferences.getBoolean(PREF_HAS_USER_AGREED_TO_COLLECT_DATA, false)
        .takeIf { it && preferencesManager.isDataCollectionAllowed(context) }
        ?.run { grantConsent() }
        ?: revokeConsent()
  }

  override fun getSdkKey(): String? = DeviceUtils.getSdkKey(context)

  override fun revokeConsent() {
    // Written before the runtime check, so the stored flag reads false even when collection was
    // already off.
    preferencesManager.preferences.edit { putBoolean(PREF_HAS_USER_AGREED_TO_COLLECT_DATA, false) }

    with(AppRuntime) {
      setApplication(context.applicationContext as Application)

      // Only acts when collection is currently on; otherwise the preference change is the whole
      // effect.
      if (DeviceUtils.isDataCollectionEnabled(context)) {
        consentRepository().setConsentGiven(false)

        TaskScheduler.instance.onConsentChanged(context, false)

        ScheduledTasksManager.instance.stopScheduledTasks(context)
      }
    }
  }

  override fun grantConsent() {
    enableSdk()
    // Runs after enableSdk, so the SDK is initialised before the flag is recorded as true.
    preferencesManager.preferences.edit { putBoolean(PREF_HAS_USER_AGREED_TO_COLLECT_DATA, true) }

    with(AppRuntime) {
      setApplication(context.applicationContext as Application)

      with(ScheduledTasksManager.instance) {
        canStartTasks()

        if (!DeviceUtils.isDataCollectionEnabled(context)) {
          consentRepository().setConsentGiven(true)

          TaskScheduler.instance.onConsentChanged(context, true)

          // Consent is recorded either way; tasks start only when the shared tasksEnabled flag is
          // set and canStartTasks returns true.
          if (ScheduledTasksManager.tasksEnabled.get() && canStartTasks()) {
            startScheduledTasks(context)
          }
        }
      }
    }
  }

  private companion object {
    const val PREF_HAS_USER_AGREED_TO_COLLECT_DATA = "pref_has_user_agreed_to_collect_data"
  }
}
