/*
 * Checks the repository's single-result query on a reopened database: rows go in through the DAO,
 * then SingleResultTask is run and awaited for each sort mode, and the DAO's count queries are
 * read back. Each test opens its own database through SpeedTestDaoTest.open and closes it in
 * tearDown.
 */
package app.speed.ui;

import static app.speedtest.dao.SpeedTestDaoTest.result;
import static org.junit.Assert.*;

import app.speed.ui.SpeedTestRepository.ResultSortMode;
import app.speedtest.dao.SpeedTestDao;
import app.speedtest.dao.SpeedTestDaoTest;
import app.speedtest.model.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestRepositoryTest {
    /**
     * JUnit builds a new instance for each test method, so every test opens its own database here.
     */
    SpeedTestDatabase db = SpeedTestDaoTest.open();
    SpeedTestDao dao = db.speedTestDao();

    @After public void tearDown() { db.close(); }

    SpeedTestResult select(ResultSortMode mode) throws Exception {
        // The second argument is null, and get() blocks until the task finishes, so the assertions
        // read its result on the test thread.
        return new SpeedTestRepository.SingleResultTask(dao, null, mode).execute().get();
    }

    @Test public void showsLatestBestAndWorstWithCounts() throws Exception {
        dao.insert(result(1000, 9000, 2000, 7, 0));
        // Longitude 7.001 sits next to the first row's 7. With 8 in the third row, the expected
        // count of two locations means these two rows count as one.
        dao.insert(result(2000, 1000, 100, 7.001, 1));
        dao.insert(result(3000, 5000, 500, 8, 1));
        // BEST and WORST follow download speed (9000 and 1000). LATEST picks the row with the
        // highest time, 3000, whose download is 5000.
        assertEquals(9000, select(ResultSortMode.BEST).downloadSpeed);
        assertEquals(1000, select(ResultSortMode.WORST).downloadSpeed);
        assertEquals(5000, select(ResultSortMode.LATEST).downloadSpeed);
        assertEquals(3, dao.getCount());
        assertEquals(2, dao.countDistinctLocations());
        // Only the first row has connection 0, and it is the single row counted as unknown.
        assertEquals(1, dao.countUnknownConnectionType());
    }

    @Test public void emptyTableHasNoBestOrWorst() throws Exception {
        // With no rows, both modes give null rather than some default result.
        assertNull(select(ResultSortMode.BEST));
        assertNull(select(ResultSortMode.WORST));
    }
}
