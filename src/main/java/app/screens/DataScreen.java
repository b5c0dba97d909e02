package app.screens;

import app.screens2.BaseScreen;

/** A screen whose loaded data is kept for the next one; cleared on refresh and sign-in. */
public class DataScreen extends BaseScreen {
    public static Object cachedData;
}
