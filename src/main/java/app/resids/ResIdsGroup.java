/*
 * Holds integer identifiers as public static fields. They are not final, so any code can reassign
 * them, and every read sees the current value rather than a compile-time constant.
 */
package app.resids;

public abstract class ResIdsGroup {
    public static int upperIdA = 0x7f08002f;
    public static int upperIdB = 0x7f080030;
    public static int upperIdC = 0x7f080031;
    public static int upperIdD = 0x7f080032;
    public static int upperIdE = 0x7f080033;
    public static int upperIdF = 0x7f080034;
    public static int upperIdG = 0x7f080035;
    /**
     * Values jump here from 0x7f080035 to 0x7f0801dc; the group up to upperIdG continues directly
     * after lowerIdZ.
     */
    public static int upperIdH = 0x7f0801dc;
    public static int upperIdI = 0x7f0801dd;
    public static int upperIdJ = 0x7f0801de;
    public static int upperIdK = 0x7f0801df;
    public static int upperIdL = 0x7f0801e0;
    public static int upperIdM = 0x7f0801e1;
    public static int upperIdN = 0x7f0801e2;
    public static int upperIdO = 0x7f0801e3;
    public static int upperIdP = 0x7f0801e4;
    /**
     * 0x7f0801e5 is skipped between upperIdP and upperIdQ.
     */
    public static int upperIdQ = 0x7f0801e6;
    public static int upperIdR = 0x7f0801e7;
    public static int upperIdS = 0x7f0801e8;
    /**
     * These 26 values run consecutively from 0x7f080015 to 0x7f08002e.
     */
    public static int lowerIdA = 0x7f080015;
    public static int lowerIdB = 0x7f080016;
    public static int lowerIdC = 0x7f080017;
    public static int lowerIdD = 0x7f080018;
    public static int lowerIdE = 0x7f080019;
    public static int lowerIdF = 0x7f08001a;
    public static int lowerIdG = 0x7f08001b;
    public static int lowerIdH = 0x7f08001c;
    public static int lowerIdI = 0x7f08001d;
    public static int lowerIdJ = 0x7f08001e;
    public static int lowerIdK = 0x7f08001f;
    public static int lowerIdL = 0x7f080020;
    public static int lowerIdM = 0x7f080021;
    public static int lowerIdN = 0x7f080022;
    public static int lowerIdO = 0x7f080023;
    public static int lowerIdP = 0x7f080024;
    public static int lowerIdQ = 0x7f080025;
    public static int lowerIdR = 0x7f080026;
    public static int lowerIdS = 0x7f080027;
    public static int lowerIdT = 0x7f080028;
    public static int lowerIdU = 0x7f080029;
    public static int lowerIdV = 0x7f08002a;
    public static int lowerIdW = 0x7f08002b;
    public static int lowerIdX = 0x7f08002c;
    public static int lowerIdY = 0x7f08002d;
    public static int lowerIdZ = 0x7f08002e;
}
