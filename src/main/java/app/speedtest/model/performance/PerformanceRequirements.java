/*
 * Keeps one PerformanceRequirement per grade and grades single metric values against them. The
 * JSON constructor keys each entry by its grade, so a later duplicate grade replaces an earlier
 * one. The list constructor merges many apps' sets into one, keeping the stricter threshold for
 * each grade and metric. gradeForValue and AppConfig.findGrade both walk orderedRequirements from
 * AWESOME down to POOR.
 */
package app.speedtest.model.performance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.ErrorLogger;

public class PerformanceRequirements
{
    /**
     * An entry whose perf failed to parse is stored under a null key, which orderedRequirements
     * never reads.
     */
    public Map<PerformanceGrade, PerformanceRequirement> mRequirementMap = new HashMap<>();

    /**
     * A malformed array element is logged and skipped.
     */
    public PerformanceRequirements(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                PerformanceRequirement requirement = new PerformanceRequirement(object);
                mRequirementMap.put(requirement.grade, requirement);
            }
            catch (JSONException exception) {
                ErrorLogger.logError("PerformanceRequirements", exception);
            }
        }
    }

    /**
     * Returns the first grade, best to worst, whose threshold the value meets, else POOR. Matching
     * here is inclusive, unlike the strict checks in AppConfig.findGrade.
     */
    public PerformanceGrade gradeForValue(long val, PerformanceRequirement.MetricType metricType) {
        List<PerformanceRequirement> ordered = orderedRequirements();
        for (PerformanceRequirement req : ordered) {
            long threshold = req.thresholdFor(metricType);

            // For download and upload, a value below 1000 is compared against the threshold times
            // 1000, so 800 against minDl 2 is tested against 2000 and fails. A value of 1000 or
            // more uses the threshold as stored.
            if (metricType != PerformanceRequirement.MetricType.LATENCY) {
                if (val < 1000) {
                    threshold *= 1000;
                }
            }

            boolean greaterBetter = PerformanceRequirement.directionOf(metricType) == PerformanceRequirement.ComparisonDirection.GREATER_BETTER;

            // Download 5000 checked against AWESOME 10000 and then VERY_GOOD 5000 returns
            // VERY_GOOD, because the test is >=.
            if (greaterBetter) {
                if (val >= threshold) {
                    return req.grade;
                }
            }
            else {
                // A latency of zero or below returns POOR at the first grade checked. Latency 40
                // against AWESOME 30 and then VERY_GOOD 50 gives VERY_GOOD.
                if (val <= 0) {
                    return PerformanceGrade.POOR;
                }
                else if (val <= threshold) {
                    return req.grade;
                }
            }
        }
        return PerformanceGrade.POOR;
    }

    public PerformanceRequirement requirementFor(PerformanceGrade grade) {
        return mRequirementMap.get(grade);
    }

    /**
     * Always four entries in fixed best-to-worst order, built fresh on each call; a grade missing
     * from the map appears as null.
     */
    public List<PerformanceRequirement> orderedRequirements() {
        List<PerformanceRequirement> list = new ArrayList<>();
        list.add(requirementFor(PerformanceGrade.AWESOME));
        list.add(requirementFor(PerformanceGrade.VERY_GOOD));
        list.add(requirementFor(PerformanceGrade.OK));
        list.add(requirementFor(PerformanceGrade.POOR));
        return list;
    }

    public String toString() {
        if (mRequirementMap != null) {
            return mRequirementMap.toString();
        }
        else {
            return "mRequirementMap NULL";
        }
    }

    /**
     * Merges the apps' sets in list order. Download and upload keep the larger minimum and latency
     * keeps the smaller maximum, so two apps with AWESOME minDl 4000 and 6000 and maxLat 30 and 20
     * merge to minDl 6000 and maxLat 20. Each app must hold all four grades, since the looked-up
     * entry is used without a null check.
     */
    public PerformanceRequirements(List<PerformanceRequirements> overall) {
        for (PerformanceRequirements reqs : overall) {
            for (PerformanceGrade grade : PerformanceGrade.values()) {
                long max_dl = 0;
                long max_ul = 0;
                long min_lat = 0;

                PerformanceGrade metricGrade = null;

                // The merged entry for this grade is read again for each metric but replaced only
                // after all three, so each metric merges against the result from the earlier apps.
                for (PerformanceRequirement.MetricType metricType : PerformanceRequirement.MetricType.values()) {
                    PerformanceRequirement req_a = reqs.mRequirementMap.get(grade);
                    long valueA = req_a.thresholdFor(metricType);

                    // The first app for a grade is copied in, then merged with itself, so its
                    // own thresholds are kept.
                    if (!mRequirementMap.containsKey(grade)) {
                        mRequirementMap.put(grade, reqs.mRequirementMap.get(grade));
                    }
                    {
                        PerformanceRequirement req_b = mRequirementMap.get(grade);
                        long valueB = req_b.thresholdFor(metricType);

                        boolean greaterBetter = PerformanceRequirement.directionOf(metricType) == PerformanceRequirement.ComparisonDirection.GREATER_BETTER;

                        if (greaterBetter) {
                            if (valueA <= valueB) {
                                switch (metricType) {
                                    case DOWNLOAD:
                                        max_dl = valueB;
                                        break;
                                    case UPLOAD:
                                        max_ul = valueB;
                                        break;
                                    case LATENCY:
                                        min_lat = valueB;
                                        break;
                                }
                            }
                            else {
                                switch (metricType) {
                                    case DOWNLOAD:
                                        max_dl = valueA;
                                        break;
                                    case UPLOAD:
                                        max_ul = valueA;
                                        break;
                                    case LATENCY:
                                        min_lat = valueA;
                                        break;
                                }
                            }
                        }
                        else {
                            if (valueA >= valueB) {
                                switch (metricType) {
                                    case DOWNLOAD:
                                        max_dl = valueB;
                                        break;
                                    case UPLOAD:
                                        max_ul = valueB;
                                        break;
                                    case LATENCY:
                                        min_lat = valueB;
                                        break;
                                }
                            }
                            else {
                                switch (metricType) {
                                    case DOWNLOAD:
                                        max_dl = valueA;
                                        break;
                                    case UPLOAD:
                                        max_ul = valueA;
                                        break;
                                    case LATENCY:
                                        min_lat = valueA;
                                        break;
                                }
                            }
                        }
                        metricGrade = grade;
                    }
                }
                // Rebuilt each pass from the merged thresholds.
                PerformanceRequirement newRequirements = new PerformanceRequirement(metricGrade, min_lat, max_dl, max_ul);
                mRequirementMap.put(grade, newRequirements);
            }
        }

        // An empty list leaves the map empty, so max is null here and the next reads throw
        // NullPointerException.
        PerformanceRequirement max = mRequirementMap.get(PerformanceGrade.AWESOME);

        float fMultiplier = 1f;

        long dl = max.minDownload;
        long ul = max.minUpload;
        long lat = max.maxLatency;

        // Each AWESOME threshold is multiplied by fMultiplier and rounded, and the results go into
        // a new AWESOME entry.
        dl = Math.round(dl * fMultiplier);
        ul = Math.round(ul * fMultiplier);
        lat = Math.round(lat * fMultiplier);

        mRequirementMap.put(PerformanceGrade.AWESOME, new PerformanceRequirement(PerformanceGrade.AWESOME, lat, dl, ul));
    }
}
