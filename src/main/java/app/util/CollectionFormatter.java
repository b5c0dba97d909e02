/*
 * Builds strings from lists, maps and lists of Pairs, and each returns the text "null" for a null
 * input. The short forms delegate with defaults: join uses no prefix or suffix, and the map and
 * pair forms put a newline between entries.
 */
package app.util;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public abstract class CollectionFormatter {

    public static String join(List collection, String separator) {
        return joinWithAffixes(collection, separator, "", "");
    }

    /**
     * Separators go only between elements: ["a","b"] with "," and affixes "[" and "]" gives
     * "[a,b]". A null element throws from toString.
     */
    public static String joinWithAffixes(List collection, String separator, String prefix, String suffix) {
        if (collection == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(prefix);
        String sep = "";
        for (Object param : collection) {
            sb.append(sep);
            sb.append(param.toString());
            sep = separator;
        }
        sb.append(suffix);
        return sb.toString();
    }

    public static String mapToString(Map map, String separator) {
        return mapToStringWithSeparator(map, separator, "\n");
    }

    public static String mapToStringWithSeparator(Map map, String separator, String unitSeparator) {
        StringBuilder sb = appendMapEntries(map, separator, unitSeparator);
        return sb.toString();
    }

    /**
     * Writes each entry with a non-null value as label plus key=value, in keySet order.
     * mapToStringWithSeparator passes its separator argument in as the label. Null-valued entries
     * are skipped but still set the separator, so {a=null, b=2} with separator ", " gives ", b=2".
     */
    public static StringBuilder appendMapEntries(Map map, String label, String separator) {
        final StringBuilder sb = new StringBuilder();
        if (map == null) {
            return sb.append("null");
        }
        String nextSeparator = "";
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            if (value != null) {
                sb.append(nextSeparator).append(label).append(key.toString()).append("=").append(value.toString());
            }
            nextSeparator = separator;
        }
        return sb;
    }

    public static String pairListToString(List params, String separator) {
        return pairListToStringWithSeparator(params, separator, "\n");
    }

    /**
     * String.valueOf prints null pair parts as "null", so every pair is written. pairListToString
     * passes its separator argument in as the label. Elements are cast to Pair, so any other
     * element type throws ClassCastException.
     */
    public static String pairListToStringWithSeparator(List pairs, String label, String separator) {
        if (pairs == null) {
            return "null";
        }
        String nextSeparator = "";
        final StringBuilder sb = new StringBuilder();
        for (Pair pair : (List<Pair>) pairs) {
            sb.append(nextSeparator).append(label).append(String.valueOf(pair.first)).append("=").append(String.valueOf(pair.second));
            nextSeparator = separator;
        }
        return sb.toString();
    }
}
