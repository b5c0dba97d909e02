/*
 * Two debug levels, each storing a lowercase caption string.
 */
package app.network;

public enum DebugMode {
    NOTHING("nothing"),
    DEBUG("debug");
    
    private String caption;

    private DebugMode(String name) {
        this.caption = name;
    }
}
