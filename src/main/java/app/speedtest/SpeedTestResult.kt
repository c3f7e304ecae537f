/*
 * Holds one speed test's measurements and connection details as mutable properties and carries
 * them through Android Parcels. writeToParcel and createFromParcel must visit the same fields in
 * the same order with the same types, since a Parcel holds only raw values; a field added to one
 * side must go in the same place on the other.
 */
package app.speedtest

import android.os.Parcel
import android.os.Parcelable

/**
 * Every property has a zero, false or null default, so SpeedTestResult() is an empty result.
 */
open class SpeedTestResult(
    var startTime: Long = 0,
    var endTime: Long = 0,
    var pingCount: Int = 0,
    var connectionType: Int = 0,
    var signalQuality: Int = 0,
    var downloadBytes: Long = 0,
    var uploadBytes: Long = 0,
    var progress: Float = 0f,
    var hasDownloadResult: Boolean = false,
    var hasLatencyResult: Boolean = false,
    var hasUploadResult: Boolean = false,
    var downloadTime: Long = 0,
    var uploadTime: Long = 0,
    var latencyMs: Double = 0.0,
    var jitterMs: Double = 0.0,
    var serverName: String? = null,
    var sessionId: String? = null,
    var networkType: String? = null,
    var serverAddress: String? = null,
    var clientIp: String? = null,
    var providerName: String? = null,
    var serverId: Int = 0,
    var buildVersion: String? = null,
    var packetCount: Int = 0,
    var errorCount: Int = 0,
    var rawLabel: String? = null,
    var rawJson: String? = null,
    var downloadTotal: Long = 0,
    var uploadTotal: Long = 0
) : Parcelable {

    /**
     * 0 declares that no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(startTime)
        dest.writeLong(endTime)
        dest.writeInt(pingCount)
        dest.writeInt(connectionType)
        dest.writeInt(signalQuality)
        // Byte counts and times are 64-bit longs here and must be read with readLong, or every
        // later value shifts.
        dest.writeLong(downloadBytes)
        dest.writeLong(uploadBytes)
        dest.writeFloat(progress)
        // Booleans go as ints 1 or 0 and are read back with != 0.
        dest.writeInt(if (hasDownloadResult) 1 else 0)
        dest.writeInt(if (hasLatencyResult) 1 else 0)
        dest.writeInt(if (hasUploadResult) 1 else 0)
        dest.writeLong(downloadTime)
        dest.writeLong(uploadTime)
        dest.writeDouble(latencyMs)
        dest.writeDouble(jitterMs)
        // writeString accepts null and readString returns it, so the nullable strings round-trip
        // as null.
        dest.writeString(serverName)
        dest.writeString(sessionId)
        dest.writeString(networkType)
        dest.writeString(serverAddress)
        dest.writeString(clientIp)
        dest.writeString(providerName)
        dest.writeInt(serverId)
        dest.writeString(buildVersion)
        dest.writeInt(packetCount)
        dest.writeInt(errorCount)
        dest.writeString(rawLabel)
        dest.writeString(rawJson)
        dest.writeLong(downloadTotal)
        dest.writeLong(uploadTotal)
    }

    /**
     * Naming the companion CREATOR exposes a static CREATOR field, which the Parcelable machinery
     * looks up to rebuild objects.
     */
    companion object CREATOR : Parcelable.Creator<SpeedTestResult> {
        override fun createFromParcel(source: Parcel): SpeedTestResult {
            // Reads strictly in write order; the result is always a plain SpeedTestResult, so an
            // instance of a subclass comes back as the base type.
            return SpeedTestResult(
                startTime = source.readLong(),
                endTime = source.readLong(),
                pingCount = source.readInt(),
                connectionType = source.readInt(),
                signalQuality = source.readInt(),
                downloadBytes = source.readLong(),
                uploadBytes = source.readLong(),
                progress = source.readFloat(),
                hasDownloadResult = source.readInt() != 0,
                hasLatencyResult = source.readInt() != 0,
                hasUploadResult = source.readInt() != 0,
                downloadTime = source.readLong(),
                uploadTime = source.readLong(),
                latencyMs = source.readDouble(),
                jitterMs = source.readDouble(),
                serverName = source.readString(),
                sessionId = source.readString(),
                networkType = source.readString(),
                serverAddress = source.readString(),
                clientIp = source.readString(),
                providerName = source.readString(),
                serverId = source.readInt(),
                buildVersion = source.readString(),
                packetCount = source.readInt(),
                errorCount = source.readInt(),
                rawLabel = source.readString(),
                rawJson = source.readString(),
                downloadTotal = source.readLong(),
                uploadTotal = source.readLong()
            )
        }

        /**
         * Entries stay null until the caller fills them.
         */
        override fun newArray(size: Int): Array<SpeedTestResult?> {
            return arrayOfNulls(size)
        }
    }
}
