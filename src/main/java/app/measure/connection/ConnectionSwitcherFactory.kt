package app.measure.connection

/** Handed to the speed jobs by TaskFactory; they test on the connection the device is on. */
class ConnectionSwitcherFactory
