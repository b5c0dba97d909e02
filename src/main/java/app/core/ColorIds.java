/*
 * Groups color resource ids as public static int fields in an abstract holder class. The fields
 * are not final, so any code can reassign them at runtime, readers see the current value, and none
 * can serve as a switch case label.
 */
package app.core;

/**
 * Resource ids of type color.
 */
public abstract class ColorIds {

    /**
     * The Upper fields ascend in value, and each one is greater than every field in the plain
     * group below.
     */
    public static int resIdUpperOne = 0x7f060257;
    public static int resIdUpperTwo = 0x7f0602e6;
    public static int resIdUpperThree = 0x7f0602ec;
    public static int resIdUpperFour = 0x7f0602f2;
    public static int resIdUpperFive = 0x7f0602f3;
    public static int resIdUpperSix = 0x7f060305;
    public static int resIdUpperSeven = 0x7f060307;
    public static int resIdUpperEight = 0x7f06030b;
    public static int resIdUpperNine = 0x7f06030d;
    public static int resIdUpperTen = 0x7f06030e;
    public static int resIdUpperEleven = 0x7f060318;
    public static int resIdUpperTwelve = 0x7f06031a;
    /**
     * The plain group also ascends in value, from resIdOne up to resIdTwentySix, which sits just
     * below resIdUpperOne.
     */
    public static int resIdOne = 0x7f060021;
    public static int resIdTwo = 0x7f060023;
    public static int resIdThree = 0x7f060024;
    public static int resIdFour = 0x7f060025;
    public static int resIdFive = 0x7f060036;
    public static int resIdSix = 0x7f060037;
    public static int resIdSeven = 0x7f06003b;
    public static int resIdEight = 0x7f060053;
    public static int resIdNine = 0x7f060054;
    public static int resIdTen = 0x7f060081;
    public static int resIdEleven = 0x7f060084;
    public static int resIdTwelve = 0x7f06008d;
    public static int resIdThirteen = 0x7f060091;
    public static int resIdFourteen = 0x7f060092;
    public static int resIdFifteen = 0x7f060093;
    public static int resIdSixteen = 0x7f06009b;
    public static int resIdSeventeen = 0x7f06009d;
    public static int resIdEighteen = 0x7f06009e;
    public static int resIdNineteen = 0x7f06009f;
    public static int resIdTwenty = 0x7f0600a1;
    public static int resIdTwentyOne = 0x7f060250;
    public static int resIdTwentyTwo = 0x7f060251;
    public static int resIdTwentyThree = 0x7f060252;
    public static int resIdTwentyFour = 0x7f060254;
    public static int resIdTwentyFive = 0x7f060255;
    public static int resIdTwentySix = 0x7f060256;
}
