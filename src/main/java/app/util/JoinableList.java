/*
 * An untyped ArrayList whose join returns the elements' string forms, separated by commas with no
 * spaces, through TextUtils.join.
 */
package app.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

public class JoinableList extends ArrayList {

    public JoinableList(Collection c) {
        super(c);
    }

    public String join() {
        return TextUtils.join(",", this);
    }

    public JoinableList() {
    }
}
