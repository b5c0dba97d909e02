package app.core;

/**
 * Resource ids of type anim.
 */
public abstract class AnimIds {

    /**
     * These fields are not final, so callers read them at run time rather than getting inlined
     * constants.
     */
    public static int attrIdOne = 0x7f010024;
    public static int attrIdTwo = 0x7f010028;
    public static int attrIdThree = 0x7f010029;
}
