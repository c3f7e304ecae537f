/*
 * Copies a VideoTestResult into a flat map of VT_* fields for one upload row. Every value is
 * assigned directly, so each of the 34 keys is present in the returned map even when its value is
 * null. Only the two boolean flags are converted, each to 1 or 0.
 */
package app.telemetry.snapshot

import app.task.mapper.Mapper
import sdk.core.engine.job.factory.result.VideoTest.VideoTestResult

class VideoSpeedMapper : Mapper<VideoTestResult, Map<String, Any?>> {
    override fun map(input: VideoTestResult): Map<String, Any?> {
        val resultsMap = HashMap<String, Any?>()
        resultsMap["VT_INITIALISATION_TIME"] = input.initialisationTime
        resultsMap["VT_TIME_TO_FIRST_FRAME"] = input.timeToFirstFrame
        resultsMap["VT_BUFFERING_TIME"] = input.bufferingTime
        resultsMap["VT_BUFFERING_COUNTER"] = input.bufferingCounter
        resultsMap["VT_SEEKING_TIME"] = input.seekingTime
        resultsMap["VT_SEEKING_COUNTER"] = input.seekingCounter
        // events and traffic are stored as they are, without the toString() step that
        // TracerouteMapper applies to its lists.
        resultsMap["VT_EVENTS"] = input.events
        resultsMap["VT_TRAFFIC"] = input.traffic
        resultsMap["VT_PLATFORM_TESTED"] = input.platformTested
        resultsMap["VT_INTERFACE_USED"] = input.interfaceUsed
        resultsMap["VT_RESOURCE_USED"] = input.resourceUsed
        resultsMap["VT_RESOURCE_DURATION"] = input.resourceDuration
        // networkChanged becomes 1 when true and 0 when false, matching UDP_NETWORK_CHANGED in
        // UdpMapper.
        resultsMap["VT_NETWORK_CHANGED"] = if (input.networkChanged) 1 else 0
        resultsMap["VT_REQUESTED_QUALITY"] = input.requestedQuality
        // qualityChanged is encoded the same way, so every flag in a merged row is a number.
        resultsMap["VT_QUALITY_CHANGED"] = if (input.qualityChanged) 1 else 0
        resultsMap["VT_HOST"] = input.host
        resultsMap["VT_IP"] = input.ip
        resultsMap["VT_TEST_DURATION"] = input.testDuration
        resultsMap["VT_BITRATE"] = input.bitrate
        resultsMap["VT_MIME"] = input.mime
        resultsMap["VT_VIDEO_HEIGHT"] = input.videoHeight
        resultsMap["VT_VIDEO_WIDTH"] = input.videoWidth
        resultsMap["VT_CODEC"] = input.codec
        resultsMap["VT_PROFILE"] = input.profile
        resultsMap["VT_LEVEL"] = input.level
        resultsMap["VT_INITIAL_BUFFER_TIME"] = input.initialBufferTime
        resultsMap["VT_STALLING_RATIO"] = input.stallingRatio
        resultsMap["VT_VIDEO_PLAY_DURATION"] = input.videoPlayDuration
        resultsMap["VT_VIDEO_RESOLUTION"] = input.videoResolution
        resultsMap["VT_VIDEO_CODE"] = input.videoCode
        resultsMap["VT_VIDEO_CODE_PROFILE"] = input.videoCodeProfile
        resultsMap["VT_BUFFERING_UPDATES"] = input.bufferingUpdates
        resultsMap["VT_TIMEOUT_REASON"] = input.timeoutReason
        resultsMap["VT_REQUESTED_VIDEO_LENGTH"] = input.requestedVideoLength

        return resultsMap
    }
}
