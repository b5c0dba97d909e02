/*
 * Holds four edge insets as public floats and converts them to and from a braced, comma-separated
 * text in the order top, left, bottom, right. serialize writes the same order that the string
 * constructor reads, so values round-trip.
 */
package com.gardafen.members.sdk.views;

public class Padding {
    public float top;
    public float left;
    public float bottom;
    public float right;

    public Padding() {
    }

    /** Reads "{top,left,bottom,right}"; missing or unreadable values stay 0. */
    public Padding(String value) {
        // Braces and all whitespace are stripped before splitting, so "{ 1, 2 }" gives top 1 and
        // left 2; parts past the fourth are ignored.
        String[] parts = value.replaceAll("[{}\\s]", "").split(",");
        float[] v = new float[4];
        for (int i = 0; i < Math.min(4, parts.length); i++) {
            try {
                v[i] = Float.parseFloat(parts[i]);
            } catch (NumberFormatException ignored) {
            }
        }
        top = v[0];
        left = v[1];
        bottom = v[2];
        right = v[3];
    }

    public String serialize() {
        return "{" + top + "," + left + "," + bottom + "," + right + "}";
    }
}
