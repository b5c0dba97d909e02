/*
 * A string counts as blank when trimming leaves nothing; a null value throws NullPointerException.
 */
package app.util;

public abstract class StringUtils {

    public static boolean isBlank(String value) {
        return value.trim().length() == 0;
    }
}
