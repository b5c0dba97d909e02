/*
 * Robolectric shadow that makes SQLCipher's static loadLibs an empty method, so code that opens
 * the encrypted database can run on the JVM without native libraries.
 */
package com.quadaza.globalityhealth;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The test host's side of SQLCipher: its native libraries are a device's, so loading them is the host's no-op. */
@Implements(SQLiteDatabase.class)
public class ShadowSqlCipherLibraries {
    @Implementation
    protected static void loadLibs(Context context) {
    }
}
