// Stand-in for the Piwik/Matomo Android SDK entry object (not served by the registry).
package tracker;

import android.content.Context;

public class PiwikUtil {
    private static PiwikUtil instance;
    private final Context context;

    private PiwikUtil(Context context) {
        this.context = context;
    }

    public static synchronized PiwikUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PiwikUtil(context.getApplicationContext());
        }
        return instance;
    }
}
