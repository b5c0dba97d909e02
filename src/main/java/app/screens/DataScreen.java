/*
 * Its one static field is shared by every instance of the screen.
 */
package app.screens;

import app.screens2.BaseScreen;

public class DataScreen extends BaseScreen {
    public static Object cachedData;
}
