/*
 * Loads the app performance config from a raw resource and parses it into AppConfig entries sorted
 * by name. From those it builds a merged overall requirement set and pairs each app with its saved
 * usage record. ensureLoaded parses only while apps is null, and parseConfig then fills
 * overallRequirements and both result lists. All of these are public fields shared with callers.
 */
package app.speedtest.model.performance;

import android.content.Context;
import android.content.res.Resources;

import app.speedtest.model.AppSpeedEntry;
import app.speedtest.model.SpeedTestResult;
import app.util.ErrorLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceConfigLoader
{
    public final Context context;
    public PerformanceRequirements overallRequirements;
    public List<AppConfig> apps;

    public List<AppSpeedEntry> allResults = new ArrayList<>();
    public List<AppSpeedEntry> matchedResults = new ArrayList<>();

    public PerformanceConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * Reads the whole resource as UTF-8 in 1024-char chunks. A read error is logged and whatever
     * was read so far is still parsed, which may then throw JSONException.
     */
    public JSONObject loadConfigJson() throws IOException, JSONException {
        Resources resources = context.getResources();
        InputStream in_s = resources.openRawResource(R.raw.app_performance_config);

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];

        try {
            Reader reader = new BufferedReader(new InputStreamReader(in_s, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        }
        catch (IOException e) {
            ErrorLogger.logError("PerformanceConfig", e);
        }
        finally {
            in_s.close();
        }

        return new JSONObject(writer.toString());
    }

    /**
     * Rebuilds both lists from scratch on each call. matchedResults keeps only apps with a saved
     * record whose value is not -1; apps must be non-null by the loop.
     */
    public List<AppSpeedEntry> buildResults() {
        ensureLoaded();

        allResults.clear();
        matchedResults.clear();

        for (AppConfig config : apps) {
            AppSpeedEntry appResult = new AppSpeedEntry(config, SpeedTestDatabase.getInstance(context).appUsageDao());
            allResults.add(appResult);
            if (appResult.hasSaved && appResult.savedValue != -1) {
                matchedResults.add(appResult);
            }
        }

        return allResults;
    }

    /**
     * When ensureLoaded parses on this call, buildResults has already run inside parseConfig;
     * otherwise the lists are rebuilt here.
     */
    public List<AppSpeedEntry> getMatchedResults() {
        if (!ensureLoaded()) {
            buildResults();
        }

        return matchedResults;
    }

    public PerformanceGrade gradeResult(SpeedTestResult result) {
        ensureLoaded();

        return AppConfig.findGrade(overallRequirements, result);
    }

    /**
     * Returns true only if this call parsed the config; an already loaded config and a failed load
     * both return false, and failures are logged.
     */
    public final boolean ensureLoaded() {
        if (apps == null) {
            try {
                parseConfig(loadConfigJson());
                return true;
            }
            catch (IOException | JSONException e) {
                ErrorLogger.logError("PerformanceConfig", e);
            }
        }

        return false;
    }

    public void parseConfig(JSONObject json) throws JSONException {
        // An empty object leaves apps null, so the next ensureLoaded call tries loading again.
        if (json.length() == 0) {
            return;
        }

        apps = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("apps");

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject config = jsonArray.getJSONObject(i);
            AppConfig appConfig = new AppConfig(config);
            apps.add(appConfig);
        }

        Collections.sort(apps, AppNameComparator.BY_NAME);

        ArrayList<PerformanceRequirements> requirements = new ArrayList<>();

        // apps is already non-null here, so these ensureLoaded calls return false without
        // reloading.
        ensureLoaded();
        List<AppConfig> configsList = apps;

        if (configsList.size() == 0) {
            ensureLoaded();
            configsList = apps;
        }

        for (AppConfig appConfig : configsList) {
            requirements.add(appConfig.requirements);
        }

        // Merges every app's requirements into one set, then refreshes the result lists from the
        // sorted apps.
        overallRequirements = new PerformanceRequirements(requirements);
        buildResults();
    }
}
