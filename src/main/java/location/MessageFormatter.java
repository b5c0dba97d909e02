/*
 * Substitutes each %s in a template with the next argument, and never throws because an argument's
 * toString fails. The first pass replaces every argument in place with its string form. The second
 * pass scans the template left to right, and any leftover arguments are appended in square
 * brackets.
 */
package location;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static convenience methods for formatting message strings.
 */
public abstract class MessageFormatter {

  /**
   * Mutates args, so after the call every element is a String. A varargs array passed in by the
   * caller is changed too.
   */
  public static String lenientFormat(String template, Object... args) {
    int i = 0;
    while (true) {
      int length = args.length;
      if (i < length) {
        Object obj = args[i];
        String className = "null";
        // A null argument prints as the word null.
        if (obj == null) {
          obj = className;
        } else {
          try {
            obj = obj.toString();
          } catch (Exception e) {
            String simpleName = obj.getClass().getName();
            String hexString = Integer.toHexString(System.identityHashCode(obj));
            StringBuilder sb = new StringBuilder((simpleName.length() + 1) + String.valueOf(hexString).length());
            sb.append(simpleName);
            sb.append("@");
            sb.append(hexString);
            String sb2 = sb.toString();
            Logger logger = Logger.getLogger("com.google.common.base.Strings");
            StringBuilder sb3 = new StringBuilder(String.valueOf(sb2).length() + 27);
            sb3.append("Exception during lenientFormat for ");
            sb3.append(sb2);
            logger.logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", sb3.toString(), e);
            StringBuilder sb4 = new StringBuilder((className.length() + 9) + sb2.length() + className.length());
            sb4.append("<");
            sb4.append(sb2);
            sb4.append(" threw ");
            sb4.append(e.getClass().getName());
            sb4.append(">");
            obj = sb4.toString();
          }
        }
        args[i] = obj;
        i++;
      } else {
        // Example: template "a %s b %s" with x, y, z gives "a x b y [z]". A template with no %s
        // and one argument x gives the template followed by " [x]".
        StringBuilder sb5 = new StringBuilder(template.length() + (length * 16));
        int i2 = 0;
        int i3 = 0;
        String str = "%s";
        while (i3 < args.length) {
          int indexOf = template.indexOf(str, i2);
          if (indexOf == -1) {
            break;
          }
          sb5.append(template, i2, indexOf);
          sb5.append(args[i3]);
          // Skips the two characters of %s. Text after the last used placeholder, including any
          // unmatched %s, is appended whole below.
          i2 = indexOf + 2;
          i3++;
        }
        sb5.append(template, i2, template.length());
        if (i3 < args.length) {
          sb5.append(" [");
          sb5.append(args[i3]);
          i3++;
          while (i3 < args.length) {
            sb5.append(", ");
            sb5.append(args[i3]);
            i3++;
          }
          sb5.append(']');
        }
        return sb5.toString();
      }
    }
  }
}
