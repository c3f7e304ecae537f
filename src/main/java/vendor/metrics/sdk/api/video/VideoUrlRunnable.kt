package vendor.metrics.sdk.api.video

import android.net.Uri

/** Finds the address of the host that [url] plays from, for [source]'s results. */
class VideoUrlRunnable(private val source: VideoPlayerSource<*>, private val url: String) : Runnable {
    override fun run() {
        // No host, or no address resolved: nothing is recorded.
        val ip = Uri.parse(url).host?.let { source.ipHostDetector.resolveIp(it) } ?: return
        // A colon appears only in IPv6 addresses.
        if (ip.contains(':')) source.testState.ipv6 = ip else source.testState.ip = ip
        source.addEvent("HOST_RESOLVED")
    }
}
