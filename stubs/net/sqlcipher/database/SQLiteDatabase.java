// Stand-in for SQLCipher's SQLiteDatabase: the ActiveAndroid stand-in stores in Android's own SQLite, so no native library is loaded.
package net.sqlcipher.database;

import android.content.Context;

public final class SQLiteDatabase {
    private SQLiteDatabase() {
    }

    public static void loadLibs(Context context) {
    }
}
