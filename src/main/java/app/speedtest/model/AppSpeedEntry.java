/*
 * Pairs one app's performance config with its saved usage record, which the constructor looks up
 * by the config's app name.
 */
package app.speedtest.model;

import app.speedtest.dao.AppUsageDao;
import app.speedtest.model.performance.AppConfig;

public class AppSpeedEntry
{
    public AppConfig result;
    public boolean hasSaved;

    /**
     * Stays -1, and hasSaved stays false, when the lookup returns no record.
     */
    public int savedValue = -1;

    public AppSpeedEntry(AppConfig result, AppUsageDao appUsageDao) {
        this.result = result;

        LabelCount resultLabel = appUsageDao.findByAppName(result.appName);
        if (resultLabel != null) {
            hasSaved = true;
            savedValue = resultLabel.count;
        }
    }
}
