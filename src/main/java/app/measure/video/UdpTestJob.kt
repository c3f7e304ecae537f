/*
 * Runs one UDP echo test on a connected DatagramSocket. The calling thread sends numbered packets
 * at a fixed pace while a second thread records every echo by sequence number. Both threads write
 * into per-sequence arrays shared through the closure, and each send and each echo is also
 * reported as a UdpProgressResult. After the receiver stops, the arrays become one UdpResult; an
 * exception thrown during the test is reported as an error instead, and finishRun closes the run
 * on both paths.
 */
package app.measure.video

import android.content.Context
import android.os.SystemClock
import app.cell.TelephonyFactory
import app.core.crash.CrashReporter
import app.core.util.ThrottleSettings
import app.sdk.core.measure.testing.VideoTestFactory
import app.sdk.init.network.Endpoints
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import org.json.JSONArray
import org.json.JSONObject
import sdk.core.engine.job.factory.result.UdpProgressResult
import sdk.core.engine.job.factory.result.UdpResult
import task.scheduling.DateTimeRepository
import task.scheduling.SharedJobDataRepository
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Sends packetsSent UDP packets of payloadSize bytes at targetSendKbps to the echo server, which
 * returns each echoFactor times. The send and receive times (ms from the start, by sequence
 * number) give loss, latency and jitter. Settings come from the task config's "udp" object.
 */
class UdpTestJob(
    private val context: Context,
    private val testFactory: VideoTestFactory,
    private val dateTimeRepository: DateTimeRepository,
    private val throttleSettings: ThrottleSettings,
    private val telephonyFactory: TelephonyFactory,
    private val crashReporter: CrashReporter,
    private val sharedJobDataRepository: SharedJobDataRepository,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType = JobType.UDP.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        val settings = JSONObject(config.settings.json).optJSONObject("udp") ?: JSONObject()
        val endpoints = Endpoints()
        val host = settings.optString("host", endpoints.udpHost)
        val port = settings.optInt("port", endpoints.udpPort)
        val packets = settings.optInt("packetsSent", 20)
        // The payload is never smaller than the 12-byte header, so a payloadSize of 5 becomes 12.
        // kbps and echoFactor are kept at 1 or more, which also keeps the gap division below from
        // dividing by zero.
        val payloadSize = maxOf(HEADER, settings.optInt("payloadSize", 100))
        val kbps = maxOf(1, settings.optInt("targetSendKbps", 64))
        val echoFactor = maxOf(1, settings.optInt("echoFactor", 1))
        val testName = settings.optString("testName", "udp")
        // A new random id for each run ties that run's progress results together.
        val testId = UUID.randomUUID().toString()
        val telephony = telephonyFactory.create()
        val networkType = telephony.dataNetworkType()
        val events = JSONArray()
        try {
            val address = InetAddress.getByName(host)
            val ip = address.hostAddress ?: host
            sharedJobDataRepository.saveHost(startTime, host)
            sharedJobDataRepository.saveIp(startTime, ip)
            // -1 marks a sequence that was never sent. The counts below use it >= 0 to find how
            // many packets went out when the loop stops early.
            val sent = LongArray(packets) { -1 }
            val sentAt = LongArray(packets)
            val received = Array(packets) { JSONArray() }
            var bytesIn = 0L
            // Bits per packet divided by kbit/s gives the pause in ms, truncated: 100 bytes at 64
            // kbps gives 800 / 64 = 12 ms.
            val gapMs = payloadSize * 8L / kbps
            DatagramSocket().use { socket ->
                socket.connect(address, port)
                // The receiver stops once no datagram arrives for 2000 ms. That is how it ends,
                // after the last echo or after loss.
                socket.soTimeout = RECEIVE_TIMEOUT_MS
                // Offsets use elapsedRealtime so wall-clock changes do not move them; sentAt keeps
                // the wall time beside each offset.
                val start = SystemClock.elapsedRealtime()
                events.put(JSONObject().put("event", "START").put("time", dateTimeRepository.currentTimeMillis()))
                val receiver = Thread {
                    val buffer = ByteArray(payloadSize)
                    try {
                        while (true) {
                            val packet = DatagramPacket(buffer, buffer.size)
                            // A datagram longer than payloadSize is cut to the buffer size, but
                            // only the header ints are read from it.
                            socket.receive(packet)
                            val data = ByteBuffer.wrap(buffer)
                            val sequence = data.getInt(0)
                            // Stray datagrams with a sequence outside the test are skipped. One
                            // sent sequence can appear echoFactor times in received.
                            if (sequence !in 0 until packets) continue
                            val offset = SystemClock.elapsedRealtime() - start
                            synchronized(received) { received[sequence].put(offset) }
                            bytesIn += packet.length
                            progress(startTime, taskName, dataEndpoint, false, packet.length, echoFactor, sequence,
                                data.getInt(8), sent[sequence], sentAt[sequence], offset, testId, "$host:$port", testName)
                        }
                    } catch (e: SocketTimeoutException) {
                        // the last echo is in, or lost
                    } catch (e: Exception) {
                        // closed
                    }
                }
                receiver.start()
                for (sequence in 0 until packets) {
                    // When running turns false, sending stops; the receiver still drains echoes
                    // until its timeout.
                    if (!running) break
                    // Header layout: bytes 0 to 3 hold the sequence, 4 to 7 the echo factor and 8
                    // to 11 the echo number, which is 0 when sent. The rest of the payload is
                    // zeros.
                    val data = ByteBuffer.allocate(payloadSize).putInt(sequence).putInt(echoFactor).putInt(0)
                    sent[sequence] = SystemClock.elapsedRealtime() - start
                    sentAt[sequence] = dateTimeRepository.currentTimeMillis()
                    socket.send(DatagramPacket(data.array(), payloadSize))
                    progress(startTime, taskName, dataEndpoint, true, payloadSize, echoFactor, sequence, 0,
                        sent[sequence], sentAt[sequence], -1, testId, "$host:$port", testName)
                    Thread.sleep(gapMs)
                }
                // Waiting here keeps the socket open until the receiver times out; the use block
                // closes the socket afterwards.
                receiver.join()
                events.put(JSONObject().put("event", "END").put("time", dateTimeRepository.currentTimeMillis()))
            }
            val time = dateTimeRepository.currentTimeMillis()
            // received is cut to the sent count, so sequences that were never sent are not
            // reported. The sent traffic is count times payload, for example 20 × 100 = 2000
            // bytes, while the received traffic is the echoed bytes summed.
            testListener?.onResult(jobType, UdpResult(
                id = time, taskId = startTime, taskName = taskName, jobType = jobType, dataEndpoint = dataEndpoint,
                timeOfResult = time, packetsSent = sent.count { it >= 0 }, payloadSize = payloadSize,
                targetSendKbps = kbps, echoFactor = echoFactor.toFloat(),
                providerName = settings.optString("providerName").takeIf { it.isNotEmpty() }, ip = ip, host = host,
                sentTimes = JSONArray(sent.filter { it >= 0 }).toString(),
                receivedTimes = JSONArray(received.take(sent.count { it >= 0 })).toString(),
                traffic = JSONObject().put("sent", sent.count { it >= 0 } * payloadSize.toLong()).put("received", bytesIn).toString(),
                isNetworkChanged = telephony.dataNetworkType() != networkType, events = events.toString(),
                testName = testName
            ))
        } catch (e: Exception) {
            crashReporter.report("UDP test to $host:$port failed", e)
            testListener?.onError(jobType, e.toString())
        }
        finishRun(startTime, taskName)
    }

    /**
     * A send has receiveOffset -1 and echo number 0; an echo carries the echo number read from
     * byte 8.
     */
    private fun progress(
        taskId: Long, taskName: String, dataEndpoint: String, sending: Boolean, length: Int, echoFactor: Int,
        sequence: Int, echoSequence: Int, sendOffset: Long, sendTime: Long, receiveOffset: Long, testId: String, url: String,
        testName: String
    ) {
        val time = dateTimeRepository.currentTimeMillis()
        testListener?.onPartialResult(jobType, UdpProgressResult(time, taskId, taskName, jobType, dataEndpoint, time,
            sending, length, echoFactor, sequence, echoSequence, sendOffset, sendTime, receiveOffset,
            testId.toByteArray(), url, testName))
    }

    private companion object {
        /** Sequence number, echo factor and echo number. */
        const val HEADER = 12
        const val RECEIVE_TIMEOUT_MS = 2000
    }
}
