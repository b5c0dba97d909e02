/*
 * Treats a null collection the same as an empty one.
 */
package app.util;

import java.util.Collection;

public abstract class CollectionHelper {
    public static boolean isEmpty(Collection collection) {
        return (collection == null || collection.isEmpty());
    }
}
