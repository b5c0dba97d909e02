// Stand-in for ActiveAndroid's database key holder (not served by the registry); the stand-in database is not encrypted.
package com.activeandroid;

public final class b_2 {
    public static String dbk;

    private b_2() {
    }
}
