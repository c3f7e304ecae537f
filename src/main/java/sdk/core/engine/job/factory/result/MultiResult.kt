package sdk.core.engine.job.factory.result

import k.c.a.c.speedtest.TestResult
import org.json.JSONArray
import org.json.JSONObject

/** Several results of one moment, reported as one row each, by index. */
class MultiResult(private val name: String, private val time: Long, val results: List<TestResult>) : TestResult {
    /**
     * Each part's resultData must be a JSON object, or JSONObject throws. The array keeps the list
     * order.
     */
    override fun resultData(): String =
        JSONArray().apply { results.forEach { put(JSONObject(it.resultData())) } }.toString()

    override fun resultId() = name

    override fun time() = time

    override fun name() = name
}
