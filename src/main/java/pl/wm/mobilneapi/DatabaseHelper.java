package pl.wm.mobilneapi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import pl.wm.mobilneapi.util.Versions;

/**
 * The content database file, getDbPath(ctx) + name + ".sqlite". The constructor installs the
 * shipped content (the SQL script in the assets) when the file is missing or holds an older data
 * version than the one shipped; a newer downloaded file is kept.
 */
public class DatabaseHelper {

    public static final String CONTENT_ASSET = "content.sql";

    private final File file;

    public DatabaseHelper(Configuration conf) {
        Context context = conf.getContext();
        Versions.init(context);
        file = new File(getDbPath(context) + conf.getDatabaseName() + ".sqlite");
        if (!file.exists() || Versions.getDatabaseVersion(conf.getDatabaseName()) < conf.getDatabaseVersion()) {
            install(context);
        }
    }

    /** The directory of the database files, ending in '/'. */
    public static String getDbPath(Context context) {
        File dir = context.getDatabasePath(CONTENT_ASSET).getParentFile();
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    public SQLiteDatabase open() {
        return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /** Runs the script into a new file next to the old one, then puts it in the old one's place. */
    private void install(Context context) {
        File tmp = new File(file.getPath() + ".new");
        SQLiteDatabase.deleteDatabase(tmp);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(tmp, null);
        try {
            db.beginTransaction();
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONTENT_ASSET), "UTF-8"));
            try {
                StringBuilder statement = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().startsWith("--")) {
                        continue;
                    }
                    statement.append(line).append('\n');
                    if (line.trim().endsWith(";")) {
                        db.execSQL(statement.toString());
                        statement.setLength(0);
                    }
                }
            } finally {
                reader.close();
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            throw new IllegalStateException("The shipped content cannot be read", e);
        } finally {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
        }
        SQLiteDatabase.deleteDatabase(file);
        if (!tmp.renameTo(file)) {
            throw new IllegalStateException("Cannot install the content database " + file);
        }
    }
}
