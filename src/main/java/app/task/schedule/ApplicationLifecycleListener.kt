package app.task.schedule

/** Hears whether the app's process is in the foreground. */
interface ApplicationLifecycleListener {
    /**
     * Called when the process is started.
     */
    fun onForeground()

    /**
     * Called when the process is stopped.
     */
    fun onBackground()
}
