/*
 * Groups seven bool resource ids as public static int fields; they are not final, so none is a
 * compile-time constant.
 */
package app.core;

/**
 * Resource ids of type bool.
 */
public abstract class BoolIds {

    public static int colorIdOne = 0x7f050003;
    public static int colorIdTwo = 0x7f050004;
    public static int colorIdThree = 0x7f050005;
    public static int colorIdFour = 0x7f050006;
    public static int colorIdFive = 0x7f05000b;
    public static int colorIdSix = 0x7f05000c;
    public static int colorIdSeven = 0x7f05000d;
}
