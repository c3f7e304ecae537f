package app.telemetry.snapshot

import app.core.AppBase
import app.core.task.latency.NetworkStats
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.core.engine.job.factory.result.MultiResult
import sdk.core.engine.job.factory.result.PublicIpResult
import sdk.core.engine.job.factory.result.UdpResult

@RunWith(RobolectricTestRunner::class)
class ReportRulesTest {
    @Test
    fun multiResultsOfDifferentSizesAtOneTimeGiveOneRowPerIndex() {
        val uploader = AppBase().apply { setApplication(RuntimeEnvironment.getApplication()) }.jobResultsUploader()
        // Two UDP results and one public IP result, all at the same time 5000.
        val udp = List(2) { UdpResult(1, 7, "udp", "UDP", "", 5000, it + 1, 64, 100, 1f, null, null, null, null, null, null, true, null, "echo") }
        val ip = PublicIpResult(2, 7, "udp", "PUBLIC_IP", "", 5000, "203.0.113.5", null, null)
        val reports = JSONObject(uploader.reportUploadMapper.map(listOf(MultiResult("UDP", 5000, udp), MultiResult("PUBLIC_IP", 5000, listOf(ip)))))
            .getJSONArray("reports")
        // Rows join results by index: two UDP results and one IP result give two rows, not three.
        assertEquals(2, reports.length())
        val rows = List(2) { reports.getJSONObject(it) }.sortedBy { it.getInt("UDP_PACKETS_SENT") }
        assertEquals(listOf(1, 1), rows.map { it.getInt("UDP_NETWORK_CHANGED") })
        // The single IP result lands only in the row of the first index.
        assertEquals("203.0.113.5", rows[0].getString("PUBLIC_IP"))
        assertFalse(rows[1].has("PUBLIC_IP"))
    }

    @Test
    fun latencyMinimumIsTheSmallestNonNegativeSampleOrMinusOne() {
        val converter = EndpointResultConverter()
        // Negative samples are skipped; with none left the minimum is -1, and an empty list gives
        // -1 too.
        assertEquals(-1, converter.toJson(NetworkStats.Result("a", "u", "h", "ip", "[-1, -2.5]")).min)
        // 2.2 comes out as 2.
        assertEquals(2, converter.toJson(NetworkStats.Result("a", "u", "h", "ip", "[3, -1, 2.2]")).min)
        assertEquals(-1, converter.toJson(NetworkStats.Result("a", "u", "h", "ip", "[]")).min)
    }
}
