package app.sdk.main.service.visibility

/** Whether the app is visible, and whether each state was reached since the SDK started. */
class AppVisibilityRepository {
    /**
     * Volatile, so a write on one thread is seen by readers on other threads.
     */
    @Volatile
    var appVisible = false
    @Volatile
    var visibleSignaled = false
    @Volatile
    var invisibleSignaled = false
    val listeners = mutableListOf<Listener>()

    interface Listener {
        fun onVisible()
        fun onInvisible()
    }
}
