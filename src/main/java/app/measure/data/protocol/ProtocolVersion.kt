package app.measure.data.protocol

/** The versions of the results protocol, oldest first; TaskFactory reports the newest as the SDK's version code. */
enum class ProtocolVersion(val version: Int) {
    /**
     * Add new versions after this one, because the newest is the one reported.
     */
    V1(1)
}
