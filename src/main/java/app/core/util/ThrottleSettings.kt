package app.core.util

/** Settings of a Throttle; the network jobs take it, nothing reads a value from it yet. */
class ThrottleSettings
