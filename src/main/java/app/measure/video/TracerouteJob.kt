/*
 * Runs one traceroute through TracerouteController with limits taken from the config. It collects
 * hop JSON objects and timed events in arrays shared with an anonymous TracerouteListener. Each
 * hop is sent as a partial result when it arrives. After start returns, the job reports either the
 * stored error or one TracerouteResult holding every hop and event. The host and resolved IP are
 * saved in SharedJobDataRepository under startTime once the controller has started, and stopTest
 * stops the controller before the base stop runs.
 */
package app.measure.video

import android.content.Context
import app.cell.TelephonyFactory
import app.core.crash.CrashReporter
import app.core.measurement.NetworkTools
import app.core.util.Throttle
import app.core.util.ThrottleSettings
import app.sdk.init.network.Endpoints
import com.raltatia.sdk.data.traceroute.TracerouteListener
import k.c.a.b.traceroute.TracerouteController
import k.c.a.c.speedtest.BackgroundJob
import k.c.a.c.speedtest.SpeedTestHelper
import org.json.JSONArray
import org.json.JSONObject
import sdk.core.engine.job.factory.result.TracerouteHopResult
import sdk.core.engine.job.factory.result.TracerouteResult
import task.scheduling.DateTimeRepository
import task.scheduling.SharedJobDataRepository

/**
 * Traces the route to the endpoint of the task config's "traceroute" settings (the SDK server by
 * default), reporting each hop as it comes and all hops with the run's events at the end.
 */
class TracerouteJob(
    private val context: Context,
    private val dateTimeRepository: DateTimeRepository,
    private val traceroute: TracerouteController,
    private val networkTools: NetworkTools,
    private val throttle: Throttle,
    private val throttleSettings: ThrottleSettings,
    private val telephonyFactory: TelephonyFactory,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val crashReporter: CrashReporter,
    jobIdFactory: SpeedTestHelper
) : BackgroundJob(jobIdFactory) {
    override val jobType = JobType.TRACEROUTE.name

    override fun runTest(startTime: Long, taskName: String, dataEndpoint: String, reAttempt: Boolean) {
        super.runTest(startTime, taskName, dataEndpoint, reAttempt)
        // A missing "traceroute" object becomes an empty one, so every opt lookup below falls back
        // to its default.
        val settings = JSONObject(config.settings.json).optJSONObject("traceroute") ?: JSONObject()
        val endpoint = settings.optString("endpoint", Endpoints().udpHost)
        val ip = networkTools.resolveIp(endpoint)
        val hops = JSONArray()
        val events = JSONArray()
        var error: String? = null
        // If resolution or init fails, the run ends here. finishRun is called before the return
        // because none of the later steps will run.
        if (ip == null || !traceroute.init(true)) {
            testListener?.onError(jobType, "Traceroute to $endpoint can't start")
            finishRun(startTime, taskName)
            return
        }
        sharedJobDataRepository.saveHost(startTime, endpoint)
        sharedJobDataRepository.saveIp(startTime, ip)
        events.put(event("START"))
        try {
            traceroute.start(object : TracerouteListener {
                override fun onHop(hop: Int, ip: String?, times: DoubleArray) {
                    // putOpt leaves "ip" out for a hop that gave no address, for example
                    // {"hop":4,"times":[12.1,11.8,13.0]}.
                    val hopJson = JSONObject().put("hop", hop).putOpt("ip", ip).put("times", JSONArray(times.toList()))
                    hops.put(hopJson)
                    val time = dateTimeRepository.currentTimeMillis()
                    testListener?.onPartialResult(jobType, TracerouteHopResult(time, startTime, taskName, jobType,
                        dataEndpoint, time, hopJson.toString(), endpoint, ip))
                }

                override fun onFinished(destinationIp: String, reached: Boolean) {
                    events.put(event(if (reached) "REACHED" else "NOT_REACHED"))
                }

                override fun onError(message: String) {
                    // Only the last message is kept, and it turns the final report into an error
                    // even if hops arrived.
                    error = message
                }
            }, endpoint, taskName, false, settings.optInt("maxHops", 30), settings.optInt("probeCount", 3),
                settings.optLong("timeoutMs", 1000), settings.optLong("delayMs", 0))
        } catch (e: Exception) {
            crashReporter.report("Traceroute to $endpoint failed", e)
            // A thrown exception is handled like a listener error and replaces any message set
            // before it.
            error = e.toString()
        }
        // The captured var is copied to a val so that the null check can smart-cast it.
        val failure = error
        if (failure != null) {
            testListener?.onError(jobType, failure)
        } else {
            val time = dateTimeRepository.currentTimeMillis()
            testListener?.onResult(jobType, TracerouteResult(time, startTime, taskName, jobType, dataEndpoint, time,
                hops, events, endpoint, ip))
        }
        finishRun(startTime, taskName)
    }

    override fun stopTest(startTime: Long, taskName: String) {
        traceroute.stop()
        super.stopTest(startTime, taskName)
    }

    /**
     * Events are objects of the form {"event":name,"time":wall-clock ms}. START is added before
     * start is called, and REACHED or NOT_REACHED is added by onFinished.
     */
    private fun event(name: String) = JSONObject().put("event", name).put("time", dateTimeRepository.currentTimeMillis())
}
