package pl.wm.mobilneapi.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

import pl.wm.mobilneapi.DatabaseHelper;

/**
 * Data versions of the content database. Each database file records its own version in its apps
 * row (db_name, db_version), so the installed version is read from the file itself.
 */
public final class Versions {

    private static Context context;

    private Versions() {
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The version of the installed database, 0 when there is none. */
    public static int getDatabaseVersion(String dbName) {
        File file = new File(DatabaseHelper.getDbPath(context) + dbName + ".sqlite");
        if (!file.exists()) {
            return 0;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            cursor = db.rawQuery("SELECT MAX(DB_VERSION) FROM APPS WHERE DB_NAME = ?", new String[]{dbName});
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (SQLiteException e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /** True while the database in use is the shipped one, i.e. no newer one was downloaded. */
    public static boolean isNewestVersionInAssets(int assetsDbVersion, String dbName) {
        return getDatabaseVersion(dbName) <= assetsDbVersion;
    }
}
