/*
 * Grades one result with a loader built on the app's context: download 12000, upload 2000 and
 * latency 70 come out VERY_GOOD overall. It then lists each matched app with its grade for that
 * result and its saved value, and looks up one activity's requirements directly. The database is
 * opened first and closed at the end.
 */
package app.speedtest.model.performance;

import static org.junit.Assert.*;

import app.speedtest.dao.SpeedTestDaoTest;
import app.speedtest.model.AppSpeedEntry;
import app.speedtest.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerformanceConfigLoaderTest {
    @Test public void gradesResultOverallAndPerChosenApp() {
        SpeedTestDatabase db = SpeedTestDaoTest.open();
        PerformanceConfigLoader loader = new PerformanceConfigLoader(RuntimeEnvironment.getApplication());
        SpeedTestResult r = SpeedTestDaoTest.result(1000, 12000, 2000, 7, 1);
        r.minMedianLatency = 70;
        assertEquals(PerformanceGrade.VERY_GOOD, loader.gradeResult(r));
        List<String> grades = new ArrayList<>();
        for (AppSpeedEntry entry : loader.getMatchedResults()) {
            grades.add(entry.result.appName + " " + entry.result.gradeFor(r) + " " + entry.savedValue);
        }
        // The saved values 0, 1 and 2 match the counts seeded into a new database. The apps are
        // listed in name order.
        assertEquals(Arrays.asList("Chrome VERY_GOOD 1", "Google Maps AWESOME 2", "Youtube VERY_GOOD 0"), grades);
        // Index 2 is the third matched app. Its second activity grades this same result only OK.
        AppConfig.ActivityConfig video4k = loader.getMatchedResults().get(2).result.activities.get(1);
        assertEquals(PerformanceGrade.OK, AppConfig.findGrade(video4k.requirements, r));
        db.close();
    }
}
