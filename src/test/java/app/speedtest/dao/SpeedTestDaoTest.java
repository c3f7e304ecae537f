/*
 * Tests the speed test DAO and the app usage DAO on a database reopened for each test, and holds
 * the open() and result() helpers the other tests share. Rows are saved directly or through
 * SaveResultTask, read back by id, by time and as a full list, then renamed, given app performance
 * JSON and deleted. The app usage table is checked for its three seeded entries and for keeping
 * its contents across a reopen.
 */
package app.speedtest.dao;

import static org.junit.Assert.*;

import android.os.AsyncTask;

import app.speedtest.model.LabelCount;
import app.speedtest.model.SpeedTestResult;
import app.tasks.SaveResultTask;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestDaoTest {
    SpeedTestDatabase db;

    public static SpeedTestDatabase open() {
        // Clearing the singleton makes getInstance build a new database rather than return the
        // previous one, which tearDown may have closed.
        SpeedTestDatabase.instance = null;
        return SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a result holding only the fields the tests compare. Latitude is fixed at 45, so
     * longitude alone tells locations apart.
     */
    public static SpeedTestResult result(long time, long down, long up, double lon, int connection) {
        SpeedTestResult r = new SpeedTestResult();
        r.timeMillis = time;
        r.downloadSpeed = down;
        r.uploadSpeed = up;
        r.latitude = 45;
        r.longitude = lon;
        r.networkTypeInt = connection;
        return r;
    }

    @Before public void setUp() { db = open(); }

    @After public void tearDown() { db.close(); }

    @Test public void savesReadsByIdAndListsSince() throws Exception {
        SpeedTestDao dao = db.speedTestDao();
        SpeedTestResult old = result(1000, 5000, 800, 7, 0), recent = result(3000, 9000, 2000, 7, 1);
        for (SpeedTestResult r : new SpeedTestResult[] {old, recent}) {
            // Each save runs on the thread pool, and get() waits for it, so both rows exist in
            // order before the reads.
            new SaveResultTask(r, null, dao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        }
        // The lookup uses recent.resultId, which the save has filled in on the object passed to
        // it.
        assertEquals(9000, dao.getById(recent.resultId).downloadSpeed);
        assertEquals(recent.resultId, dao.getSince(2000).get(0).resultId);
        // getSince(2000) returns only the row timed 3000. getAllResults lists the newest row
        // first, so the older row sits at index 1.
        assertEquals(1, dao.getSince(2000).size());
        assertEquals(old.resultId, dao.getAllResults().get(1).resultId);
    }

    @Test public void renamesStoresAppPerformanceAndDeletes() {
        SpeedTestDao dao = db.speedTestDao();
        long id = dao.insert(result(1000, 5000, 800, 7, 0));
        dao.updateName(id, "Home");
        dao.updateAppPerformance(id, "{\"Youtube\":\"OK\"}");
        SpeedTestResult read = dao.getById(id);
        assertEquals("Home", read.name);
        assertEquals("{\"Youtube\":\"OK\"}", read.appsPerformanceJson);
        // delete returns the number of rows removed, which is one.
        assertEquals(1, dao.delete(read));
        assertNull(dao.getById(id));
    }

    @Test public void seedsThreeChoicesAndKeepsTheChosenApps() {
        AppUsageDao apps = db.appUsageDao();
        // A new database holds counts 0, 1 and 2 for the three seeded app labels.
        assertEquals(0, apps.findByAppName("Youtube").count);
        assertEquals(1, apps.findByAppName("Chrome").count);
        assertEquals(2, apps.findByAppName("Google Maps").count);
        apps.deleteAll();
        apps.insert(new LabelCount("Netflix", 4));
        // After deleteAll and a single insert, closing and reopening shows the seeds are not put
        // back: the removed label is absent and the new one keeps count 4.
        db.close();
        db = open();
        assertNull(db.appUsageDao().findByAppName("Youtube"));
        assertEquals(4, db.appUsageDao().findByAppName("Netflix").count);
    }
}
