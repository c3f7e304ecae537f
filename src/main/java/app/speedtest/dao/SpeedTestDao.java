package app.speedtest.dao;

import app.speedtest.model.SpeedTestResult;

import java.util.List;

/**
 * Saved speed test results in the speed_test table; SpeedTestDaoImpl holds the queries.
 */
public interface SpeedTestDao {
    /**
     * Returns the id the row was saved under, which SaveResultTask stores in resultId.
     */
    long insert(SpeedTestResult result);

    int delete(SpeedTestResult result);

    int updateName(long id, String name);

    SpeedTestResult getById(long id);

    SpeedTestResult getLatest();

    void updateAppPerformance(long id, String appPerformance);

    SpeedTestResult getFastest();

    SpeedTestResult getSlowest();

    long getCount();

    long countDistinctLocations();

    long countUnknownConnectionType();

    long getEarliestTime();

    /**
     * The start time is in epoch milliseconds.
     */
    List<SpeedTestResult> getSince(long startTimestampInMillis);

    /**
     * Every saved result, newest first.
     */
    default List<SpeedTestResult> getAllResults() {
        // Time 0 is the epoch, so every result with a non-negative timestamp is included.
        return getSince(0);
    }
}
