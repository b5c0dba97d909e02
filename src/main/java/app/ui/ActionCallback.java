/*
 * Callback interface that receives a screen and a raw parameter map.
 */
package app.ui;

import app.screens2.BaseScreen;

import java.util.HashMap;

/**
 * @hide
 */
public interface ActionCallback
{
    void onAction(BaseScreen screen, HashMap params);
}
