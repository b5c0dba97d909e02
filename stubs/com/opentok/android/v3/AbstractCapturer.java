/*
 * Stand-in for OpenTok's native engine (com.opentok.android.v3, not served): the base of a video capturer. The stand-in
 * encodes nothing, so it never asks a capturer for frames.
 */
package com.opentok.android.v3;

public abstract class AbstractCapturer {
}
