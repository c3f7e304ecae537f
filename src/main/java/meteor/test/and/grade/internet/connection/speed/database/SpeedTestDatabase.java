/*
 * Builds and holds one Room database, reached through a static accessor and two DAOs that are made
 * lazily. getInstance configures Room by hand. Room then calls createOpenHelper, whose delegate
 * creates both tables at schema version 1 and runs the configured callbacks. It also calls
 * createInvalidationTracker, which registers both tables for change notification.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;
import android.os.AsyncTask;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.Collections;
import java.util.HashMap;

import app.speedtest.dao.AppChoiceSeedCallback;
import app.speedtest.dao.AppUsageDao;
import app.speedtest.dao.AppUsageDaoImpl;
import app.speedtest.dao.SpeedTestDao;
import app.speedtest.dao.SpeedTestDaoImpl;

/**
 * The app's Room database of saved results (speed_test) and chosen apps (app_choice). Written by
 * hand in the form Room generates; a new database is seeded with three app choices. Queries may run
 * on the main thread, as the screens call them there.
 */
public class SpeedTestDatabase extends RoomDatabase {
    public static final String DB_NAME = "speed_test_database";

    public static SpeedTestDatabase instance;

    private Context context;
    private SpeedTestDao speedTestDao;
    private AppUsageDao appUsageDao;

    /**
     * Synchronized, so concurrent first calls build only one database.
     */
    public static synchronized SpeedTestDatabase getInstance(Context context) {
        // One database per application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            SpeedTestDatabase database = new SpeedTestDatabase();
            database.context = context.getApplicationContext();
            // The configuration carries the seed callback, TRUNCATE journal mode, and the
            // thread-pool executor for Room's background work.
            database.init(new DatabaseConfiguration(context.getApplicationContext(), DB_NAME,
                    new FrameworkSQLiteOpenHelperFactory(), new MigrationContainer(),
                    Collections.singletonList(new AppChoiceSeedCallback()), true, JournalMode.TRUNCATE,
                    AsyncTask.THREAD_POOL_EXECUTOR, false, null));
            instance = database;
        }
        return instance;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The identity string is stored when the database is created and checked on each open; a
        // file holding a different identity fails to open rather than being used.
        RoomOpenHelper callback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            protected void createAllTables(SupportSQLiteDatabase db) {
                // TEXT columns may be null; the numeric columns are NOT NULL, so every insert must
                // supply them.
                db.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT, `network_type` INTEGER NOT NULL, `download_size` INTEGER NOT NULL, `upload_size` INTEGER NOT NULL)");
                // Keyed by name, so each app appears at most once, together with its position.
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT PRIMARY KEY NOT NULL, `position` INTEGER NOT NULL)");
            }

            @Override
            protected void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `speed_test`");
                db.execSQL("DROP TABLE IF EXISTS `app_choice`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Runs only when the database file is new, so the seed callback fills it once.
                for (Callback callback : mCallbacks) {
                    callback.onCreate(db);
                }
            }

            @Override
            protected void onOpen(SupportSQLiteDatabase db) {
                // The open database is recorded first. The invalidation tracker is then
                // initialised on it, and only after that do the callbacks run.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                for (Callback callback : mCallbacks) {
                    callback.onOpen(db);
                }
            }
        }, "speed_test_database_1");
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context).name(configuration.name).callback(callback).build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so both maps are empty; observers can watch only
        // speed_test and app_choice.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "speed_test", "app_choice");
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        // Both deletes share one transaction, so either both tables are emptied or neither is.
        beginTransaction();
        try {
            db.execSQL("DELETE FROM `speed_test`");
            db.execSQL("DELETE FROM `app_choice`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Synchronized, so each DAO is created once and reused for the life of this database object.
     */
    public synchronized SpeedTestDao speedTestDao() {
        if (speedTestDao == null) {
            speedTestDao = new SpeedTestDaoImpl(this);
        }
        return speedTestDao;
    }

    public synchronized AppUsageDao appUsageDao() {
        if (appUsageDao == null) {
            appUsageDao = new AppUsageDaoImpl(this);
        }
        return appUsageDao;
    }
}
