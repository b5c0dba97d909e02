/*
 * Groups twelve attr resource ids as public static non-final ints; the values form two runs of
 * consecutive ids, five starting at viewAttrOne and seven starting at viewAttrSix.
 */
package app.core;

/**
 * Resource ids of type attr.
 */
public abstract class StateAttributes {

    public static int viewAttrOne = 0x7f0403a9;
    public static int viewAttrTwo = 0x7f0403aa;
    public static int viewAttrThree = 0x7f0403ab;
    public static int viewAttrFour = 0x7f0403ac;
    public static int viewAttrFive = 0x7f0403ad;
    public static int viewAttrSix = 0x7f0404e8;
    public static int viewAttrSeven = 0x7f0404e9;
    public static int viewAttrEight = 0x7f0404ea;
    public static int viewAttrNine = 0x7f0404eb;
    public static int viewAttrTen = 0x7f0404ec;
    public static int viewAttrEleven = 0x7f0404ed;
    public static int viewAttrTwelve = 0x7f0404ee;
}
