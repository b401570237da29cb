// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid (ActiveAndroid ORM is served by no
// registry here). Opens the app's SQLite database over android.database.sqlite and wraps its
// transactions. Tables are created lazily, the first time a Model class is saved or queried.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;

public final class ActiveAndroid {

    /** Database file name used when the manifest has no AA_DB_NAME meta-data. */
    public static final String DEFAULT_DB_NAME = "Application.db";

    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {
    }

    /**
     * Opens (or creates) the database file. Calling it again, e.g. for a new Application
     * instance, closes the previous database and opens the file of the new context.
     */
    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        dispose();
        sDatabase = appContext.openOrCreateDatabase(getDatabaseName(appContext),
                Context.MODE_PRIVATE, null);
    }

    /** Closes the database; initialize() must be called before it is used again. */
    public static synchronized void dispose() {
        if (sDatabase != null) {
            if (sDatabase.isOpen()) {
                sDatabase.close();
            }
            sDatabase = null;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sDatabase == null || !sDatabase.isOpen()) {
            throw new IllegalStateException("ActiveAndroid.initialize(Context) has not been called");
        }
        return sDatabase;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    /** Commits if setTransactionSuccessful() was called, otherwise rolls back. */
    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    private static String getDatabaseName(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                String name = info.metaData.getString("AA_DB_NAME");
                if (name != null && name.length() > 0) {
                    return name;
                }
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // No meta-data: use the default name.
        }
        return DEFAULT_DB_NAME;
    }
}
