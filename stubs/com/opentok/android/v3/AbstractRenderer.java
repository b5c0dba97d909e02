/*
 * Stand-in for OpenTok's native engine (com.opentok.android.v3, not served): the base of a renderer the engine draws
 * video into. Nothing is drawn here, so pausing and resuming it have nothing of the engine's to stop.
 */
package com.opentok.android.v3;

import android.content.Context;

public abstract class AbstractRenderer {
    protected AbstractRenderer(Context context) {
    }

    public void pause() {
    }

    public void resume() {
    }
}
