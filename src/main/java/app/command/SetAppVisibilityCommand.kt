/*
 * Records whether the app is visible in the locator's visibility repository, creating the
 * repository on first use, and notifies its listeners.
 */
package app.command

import app.core.AppBase
import app.sdk.main.service.visibility.AppVisibilityRepository
import app.sdk.main.service.command.Command

data class SetAppVisibilityCommand(private val serviceLocator: AppBase, private val appVisible: Boolean): Command {

    override fun run() {
        if (serviceLocator.appVisibilityRepository == null) {
            serviceLocator.appVisibilityRepository = AppVisibilityRepository()
        }
        serviceLocator.appVisibilityRepository!!.apply {
            this.appVisible = this@SetAppVisibilityCommand.appVisible
            // Neither signaled flag is cleared here, so both can end up true once the app has
            // toggled visibility.
            if (this@SetAppVisibilityCommand.appVisible) {
                visibleSignaled = true
                // The listeners lock is held through every callback.
                synchronized(listeners, {
                    listeners.forEach { it.onVisible() }
                })
            } else {
                invisibleSignaled = true
                synchronized(listeners, {
                    listeners.forEach { it.onInvisible() }
                })
            }
        }
    }

}
