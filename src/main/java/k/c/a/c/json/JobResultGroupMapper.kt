/*
 * Groups test results by their data endpoint and returns one EndpointResults per endpoint, with
 * each group's results sorted by ResultComparator. Results whose endpoint is empty get discard()
 * and appear in no group. Because the groups come from a HashMap, their order in the returned list
 * is unspecified.
 */
package k.c.a.c.json

import k.c.a.c.config.EndpointResults
import k.c.a.c.speedtest.TestResult

class JobResultGroupMapper : JsonSerializer<List<TestResult>, List<EndpointResults>> {
    override fun toJson(input: List<TestResult>): List<EndpointResults> {
        val jobData: MutableMap<String, ArrayList<TestResult>> = HashMap()
        for (jobResult in input) {
            val dataEndpoint = jobResult.dataEndpoint
            if (dataEndpoint.isNotEmpty()) {
                val jobList = jobData[dataEndpoint]
                if (jobList != null) {
                    jobList.add(jobResult)
                } else {
                    // The first result seen for an endpoint starts that endpoint's list; later
                    // results with the same endpoint are appended to it.
                    jobData[dataEndpoint] = arrayListOf(jobResult)
                }
            } else {
                jobResult.discard()
            }
        }
        return jobData.keys.map { key ->
            val list = jobData[key]?.sortedWith(ResultComparator()) ?: emptyList()
            EndpointResults(key, list)
        }
    }
}
