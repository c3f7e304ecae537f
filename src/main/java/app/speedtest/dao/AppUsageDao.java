package app.speedtest.dao;

import app.speedtest.model.LabelCount;

/**
 * The apps chosen for grading, in the app_choice table: a LabelCount's name is the app name and
 * its count the slot position.
 */
public interface AppUsageDao {
    /**
     * Gives null when no row has that name.
     */
    LabelCount findByAppName(String name);

    void deleteAll();

    /**
     * A row that clashes on a unique key is replaced.
     */
    void insert(LabelCount choice);
}
