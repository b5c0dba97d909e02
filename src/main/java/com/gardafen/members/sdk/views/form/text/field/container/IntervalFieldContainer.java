/*
 * A field container driven by a float time interval, with calls to start and stop it.
 */
package com.gardafen.members.sdk.views.form.text.field.container;

public interface IntervalFieldContainer extends FieldContainer {
    void setTimeInterval(float timeInterval);
    void startInterval();
    void stopInterval();
}
