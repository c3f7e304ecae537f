package app.core

/** The locator of the running app and of the SDK's process. */
object AppRuntime : AppBase()
