/*
 * Holds the thresholds one grade demands: a maximum latency and minimum download and upload
 * values. The JSON constructor reads the keys perf, maxLat, minDl and minUl. thresholdFor and
 * directionOf let graders treat the three metrics the same way.
 */
package app.speedtest.model.performance;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.ErrorLogger;

public class PerformanceRequirement
{
    public long maxLatency = 0;
    public long minDownload = 0;
    public long minUpload = 0;
    public PerformanceGrade grade;

    public enum MetricType
    {
        DOWNLOAD,
        UPLOAD,
        LATENCY
    }

    public enum ComparisonDirection
    {
        GREATER_BETTER,
        SMALLER_BETTER
    }

    /**
     * An unknown perf name or a bad key is logged. Fields read before the failure keep their
     * values and the rest stay 0; grade stays null if perf itself failed.
     */
    public PerformanceRequirement(JSONObject object) {
        try {
            String perf = object.getString("perf");
            grade = PerformanceGrade.valueOf(perf);

            maxLatency = object.getLong("maxLat");
            minDownload = object.getLong("minDl");
            minUpload = object.getLong("minUl");
        }
        catch (JSONException | IllegalArgumentException e) {
            ErrorLogger.logError("PerformanceRequirement", e);
        }
    }

    public PerformanceRequirement(PerformanceGrade grade, long maxLatency, long minDownload, long minUpload) {
        this.grade = grade;
        this.maxLatency = maxLatency;
        this.minDownload = minDownload;
        this.minUpload = minUpload;
    }

    /**
     * Returns minDownload, minUpload or maxLatency for the metric as stored, with no unit
     * conversion here.
     */
    public long thresholdFor(MetricType metric) {
        long threshold = 0;
        switch (metric) {
            case DOWNLOAD:
                threshold = minDownload;
                break;
            case UPLOAD:
                threshold = minUpload;
                break;
            case LATENCY:
                threshold = maxLatency;
                break;
        }
        return threshold;
    }

    /**
     * Download and upload are better when higher, latency when lower.
     */
    public static ComparisonDirection directionOf(MetricType metric) {
        ComparisonDirection comparisonDirection = ComparisonDirection.SMALLER_BETTER;
        switch (metric) {
            case DOWNLOAD:
            case UPLOAD:
                comparisonDirection = ComparisonDirection.GREATER_BETTER;
                break;
            case LATENCY:
                comparisonDirection = ComparisonDirection.SMALLER_BETTER;
                break;
        }

        return comparisonDirection;
    }
}
