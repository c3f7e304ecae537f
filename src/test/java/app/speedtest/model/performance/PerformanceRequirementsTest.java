/*
 * Checks how PerformanceRequirements merges several lists of per-grade requirements. The helper
 * builds one JSON array with an entry for every grade, each with a maximum latency of 100, a
 * minimum upload of 500 and the given download minimum.
 */
package app.speedtest.model.performance;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceRequirementsTest {
    static PerformanceRequirements requirements(long minDownload) throws Exception {
        JSONArray array = new JSONArray();
        for (PerformanceGrade grade : PerformanceGrade.values()) {
            array.put(new JSONObject().put("perf", grade.name()).put("maxLat", 100).put("minDl", minDownload).put("minUl", 500));
        }
        return new PerformanceRequirements(array);
    }

    @Test public void mergeKeepsTheFirstAppsDownloadMinimum() throws Exception {
        // Merging a 50000 list with a 10000 list keeps 50000 for both the AWESOME and OK grades,
        // the first list's value.
        PerformanceRequirements merged = new PerformanceRequirements(Arrays.asList(requirements(50000), requirements(10000)));
        assertEquals(50000, merged.requirementFor(PerformanceGrade.AWESOME).minDownload);
        assertEquals(50000, merged.requirementFor(PerformanceGrade.OK).minDownload);
        // A single list passes through unchanged, so 20000 stays 20000.
        merged = new PerformanceRequirements(Arrays.asList(requirements(20000)));
        assertEquals(20000, merged.requirementFor(PerformanceGrade.VERY_GOOD).minDownload);
    }
}
