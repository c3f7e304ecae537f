/*
 * Seeds the app_choice table with three rows at positions 0, 1 and 2 when Room first creates the
 * database file.
 */
package app.speedtest.dao;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class AppChoiceSeedCallback extends RoomDatabase.Callback {
    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        db.execSQL("INSERT INTO app_choice (name, position) VALUES ('Youtube','0'), ('Chrome','1'), ('Google Maps','2')");
    }
}
