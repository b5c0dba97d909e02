// Stand-in for ActiveAndroid's database upgrade record (not served by the registry); the stand-in database has one version.
package com.activeandroid;

public final class e_2 {
    public static int upgradedFrom = -1;

    private e_2() {
    }
}
