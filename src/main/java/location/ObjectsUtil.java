package location;

/** A static utility class for shared object utilities. */
public abstract class ObjectsUtil extends AbstractHelper {
  /**
   * True when both are null or the same object; otherwise uses a.equals(b).
   */
  public static boolean equalsNullable(Object a, Object b) {
    boolean equals = true;
    if (a != b) {
      if (a == null) {
        return false;
      } else {
        return a.equals(b);
      }
    }
    return equals;
  }
}
