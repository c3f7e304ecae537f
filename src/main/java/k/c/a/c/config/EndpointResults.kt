package k.c.a.c.config

import k.c.a.c.speedtest.TestResult

/** The results that go to one data endpoint. */
data class EndpointResults(val dataEndpoint: String, val results: List<TestResult>)
