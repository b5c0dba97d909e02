package com.gardafen.members.sdk.views;

/** Field padding in dp, kept as "{left,top,right,bottom}". */
public class Padding {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Padding() {
    }

    public Padding(String value) {
        if (value == null) return;
        String[] parts = value.replace("{", "").replace("}", "").split(",");
        float[] v = new float[4];
        for (int i = 0; i < parts.length && i < 4; i++) {
            try {
                v[i] = Float.parseFloat(parts[i].trim());
            } catch (NumberFormatException e) {
                v[i] = 0f;
            }
        }
        left = v[0];
        top = v[1];
        right = v[2];
        bottom = v[3];
    }

    public String serialize() {
        return "{" + left + "," + top + "," + right + "," + bottom + "}";
    }
}
