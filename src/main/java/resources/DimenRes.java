/*
 * Collects resource ids as static int fields of an abstract class, read by field name; decimal and
 * hex literals give the same kind of int.
 */
package resources;

/**
 * Dimension resource ids. SettingFragment passes settingBarBg to setActionBarResource. The fields
 * are mutable statics, not constants.
 */
public abstract class DimenRes {
    public static int dimenA = 2131165269;

    public static int dimenB = 2131165272;

    public static int dimenC = 2131165275;

    public static int dimenD = 2131165278;

    public static int dimenE = 2131165279;

    /**
     * Read on each setupActionBar call, so a new value assigned here before that call reaches the
     * settings bar.
     */
    public static int settingBarBg = 2131165283;

    public static int dimenG = 2131165298;

    public static int dimenH = 2131165303;

    public static int dimenI = 2131165309;

    public static int dimenJ = 2131165315;

    public static int dimenK = 2131165395;

    public static int dimenL = 2131165396;

    public static int titleBarLeft = 0x7f070900;

    public static int buttonToolBarHeight = 0x7f060a00;

    public static int topOffset = 0x7f060a01;

    public static int bottomOffset = 0x7f060a02;

    /**
     * framingOffset (0x7f060600) is declared after bottomOffset (0x7f060a02) yet is smaller, so
     * declaration order does not follow value order here.
     */
    public static int framingOffset = 0x7f060600;

    public static int scanFrame = 0x7f070600;

    public static int scanLaser = 0x7f070601;

    /** Image loader placeholder and error drawables. */
    public static int imagePlaceholder = 0x7f070700;

    public static int imageError = 0x7f070701;

}
