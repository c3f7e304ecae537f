package app.measure.video

import k.c.a.c.json.PublicIpResultMapper
import k.c.a.c.json.TracerouteResultMapper
import k.c.a.c.json.UdpResultMapper
import org.json.JSONArray
import app.core.AppBase
import app.core.AppRuntime
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import speedserver.SpeedServer

@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {
    private lateinit var server: SpeedServer
    private lateinit var sdk: AppBase

    @Before
    fun setUp() {
        server = SpeedServer.startForApp()
        sdk = AppRuntime.apply { setApplication(RuntimeEnvironment.getApplication()) }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("speedtest.server")
    }

    /**
     * single throws if the run stored no row, or more than one row, of this job type.
     */
    private fun result(job: String) = JSONObject(sdk.runTask("net", job).single { it.job_type == job }.data)

    @Test
    fun udpPacketsComeBackWithTheirTimes() {
        val udp = UdpResultMapper().fromJson(result("UDP"))
        assertEquals(20, udp.packetsSent)
        assertEquals("127.0.0.1", udp.ip)
        // Both are JSON text: sentTimes holds one time per packet, and receivedTimes one array of
        // receive times per packet.
        val sent = JSONArray(udp.sentTimes)
        val received = JSONArray(udp.receivedTimes)
        assertEquals(20, received.length())
        // every packet echoed once, after it was sent: no loss, a latency of 0 ms or more
        for (i in 0 until 20) {
            assertEquals(1, received.getJSONArray(i).length())
            assertTrue(received.getJSONArray(i).getLong(0) >= sent.getLong(i))
        }
        // 2000 bytes over 20 echoed packets is consistent with 100 bytes per packet.
        assertEquals(2000L, JSONObject(udp.traffic).getLong("received"))
    }

    @Test
    fun tracerouteReachesLoopbackWithItsHops() {
        val trace = TracerouteResultMapper().fromJson(result("TRACEROUTE"))
        assertEquals("127.0.0.1", trace.ip)
        // The last hop is loopback at hop 1, so the target is reached in one step, with three
        // timings recorded for it.
        val last = trace.hops!!.getJSONObject(trace.hops!!.length() - 1)
        assertEquals("127.0.0.1", last.getString("ip"))
        assertEquals(1, last.getInt("hop"))
        assertEquals(3, last.getJSONArray("times").length())
        assertEquals("REACHED", trace.events!!.getJSONObject(1).getString("event"))
    }

    @Test
    fun publicIpIsTheAddressTheServerSees() {
        val ip = PublicIpResultMapper().fromJson(result("PUBLIC_IP"))
        assertEquals("127.0.0.1", ip.publicIp)
        // Local addresses are listed without loopback, even though loopback is the public address
        // seen here.
        assertFalse(JSONArray(ip.localIps).toString().contains("127.0.0.1"))
    }

    @Test
    fun ipLocationNamesTheAddressRange() {
        val location = JSONObject(PublicIpResultMapper().fromJson(result("IP_LOCATION")).ipLocation!!)
        assertEquals("127.0.0.1", location.getString("ip"))
        assertEquals("loopback", location.getString("range"))
    }
}
