/*
 * Parses one app entry of the performance config JSON into a name, an icon path, overall
 * requirements and a list of activity requirements, and grades a speed test against a requirement
 * set. Parse errors are logged, not thrown, so a partly filled object can come out of the
 * constructors.
 */
package app.speedtest.model.performance;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.common.ResourceUtils;
import app.speedtest.model.SpeedTestResult;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig
{
    public String appName;
    public String iconPath;
    public PerformanceRequirements requirements;
    public List<ActivityConfig> activities;

    public class ActivityConfig
    {
        public String key;
        public PerformanceRequirements requirements;

        public ActivityConfig(JSONObject jsonObject) {
            try {
                key = jsonObject.getString("key");
                JSONArray requirementsArray = jsonObject.getJSONArray("requirements");
                requirements = new PerformanceRequirements(requirementsArray);
            }
            catch (JSONException e) {
                ErrorLogger.logError("AppActivity", e);
            }
        }
    }

    /**
     * Walks the grades from AWESOME to POOR and returns the first one whose thresholds the result
     * beats on all three metrics, else POOR. For example, latency 20, download 5000 and upload
     * 1000 pass maxLat 30, minDl 4000 and minUl 800. The comparisons are strict, so an equal value
     * fails that grade.
     */
    public static PerformanceGrade findGrade(PerformanceRequirements requirements, SpeedTestResult result) {
        if (requirements == null || result == null) {
            return null;
        }

        for (PerformanceRequirement requirement : requirements.orderedRequirements()) {
            if (result.minMedianLatency < requirement.maxLatency && result.downloadSpeed > requirement.minDownload && result.uploadSpeed > requirement.minUpload) {
                return requirement.grade;
            }
        }

        return PerformanceGrade.POOR;
    }

    /**
     * A JSONException stops parsing at the failing key: the package value is read and discarded,
     * so a bad one aborts the rest, and icon_path, read last, stays null if any earlier key fails.
     */
    public AppConfig(JSONObject json) {
        try {
            json.getString("package");
            appName = json.getString("name");
            JSONArray requirementsArray = json.getJSONArray("overall_requirements");
            requirements = new PerformanceRequirements(requirementsArray);

            JSONArray activitiesArray = json.getJSONArray("activities");
            activities = new ArrayList<>();

            // A bad activity entry is logged and skipped, and the remaining entries are still
            // read.
            for (int i = 0; i < activitiesArray.length(); i++) {
                try {
                    JSONObject activityObject = activitiesArray.getJSONObject(i);
                    activities.add(new ActivityConfig(activityObject));
                }
                catch (JSONException e) {
                    ErrorLogger.logError("AppPerformance", e);
                }
            }

            iconPath = json.getString("icon_path");
        }
        catch (JSONException e) {
            ErrorLogger.logError("AppPerformance", e);
        }
    }

    /**
     * Removes ".png" from the icon path and prefixes "icon_", so speed.png gives icon_speed;
     * iconPath must not be null.
     */
    public String iconResourceName() {
        return "icon_" + iconPath.replace(".png", "");
    }

    public int iconResourceId(Context context) {
        return ResourceUtils.getResourceId(iconResourceName(), Drawable.class, context);
    }

    public PerformanceGrade gradeFor(SpeedTestResult result) {
        return findGrade(requirements, result);
    }
}
