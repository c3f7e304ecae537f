/*
 * Command handler for commands given as a plain Bundle; it has no host to release, so its stop
 * does nothing.
 */
package app.task.schedule

import android.annotation.SuppressLint
import android.os.Bundle
import app.core.AppBase

@SuppressLint("NewApi")
class NoOpCommandHandler(serviceLocator: AppBase) :
    CommandHandler<NoOpCommandHandler.BundleCommandParameters>(serviceLocator) {

    override fun stop(commandParameters: BundleCommandParameters) {
    }

    class BundleCommandParameters(bundle: Bundle) : CommandHandler.CommandParameters(bundle)
}
