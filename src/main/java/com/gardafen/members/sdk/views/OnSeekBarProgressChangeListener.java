/*
 * Callback interface receiving a SeekBar together with its new progress.
 */
package com.gardafen.members.sdk.views;

import android.widget.SeekBar;

public interface OnSeekBarProgressChangeListener {
    void onProgressChanged(SeekBar seekBar, int progress);
}
