/*
 * Wraps the speed value of a SpeedMap in a HashMap under the single key SPEED.
 */
package app.telemetry.snapshot

import k.c.a.c.json.JsonSerializer
import app.measure.video.result.SpeedMap
import java.util.HashMap

class SpeedMapConverter: JsonSerializer<SpeedMap, HashMap<String, Any>> {
    override fun toJson(input: SpeedMap): HashMap<String, Any> = HashMap<String, Any>().apply {
        put("SPEED", input.speed)
    }
}
