package task.execution

import app.core.AppBase

/** How the decider reaches the device's state. */
class BackoffPolicy(val serviceLocator: AppBase)
