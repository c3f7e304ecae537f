package app.sdk.main.service.command

/** One thing the SDK is told to do. */
fun interface Command {
    /**
     * A fun interface, so a Kotlin lambda can stand for a command.
     */
    fun run()
}
