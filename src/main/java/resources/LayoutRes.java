/*
 * Holds layout resource ids as non-final static ints, some written in decimal and some in hex.
 * From this class SettingFragment reads only fragment_setting, inflating it in onCreateView.
 */
package resources;

/**
 * Layout resource ids, held in mutable statics. Every view id that SettingFragment looks up must
 * exist in fragment_setting. Otherwise findViewById returns null and the following
 * setOnClickListener call throws.
 */
public abstract class LayoutRes {
    public static int layoutA = 2131427356;

    public static int layoutB = 2131427357;

    public static int layoutC = 2131427358;

    public static int layoutD = 2131427359;

    public static int layoutE = 2131427360;

    public static int layoutF = 2131427361;

    public static int layoutG = 2131427362;

    public static int layoutH = 2131427363;

    /**
     * Decimal values are not consecutive: layoutH is 2131427363 and layoutI jumps to 2131427380,
     * so no id can be computed from a neighbour's.
     */
    public static int layoutI = 2131427380;

    public static int layoutJ = 2131427381;

    public static int layoutK = 2131427382;

    public static int layoutL = 2131427384;

    public static int layoutM = 2131427385;

    public static int layoutN = 2131427400;

    public static int layoutO = 2131427439;

    public static int layoutP = 2131427441;

    public static int layoutQ = 2131427442;

    public static int layoutR = 2131427443;

    public static int layoutS = 2131427444;

    public static int layoutT = 2131427445;

    public static int layoutU = 2131427446;

    public static int layoutV = 2131427451;

    /**
     * Inflated by SettingFragment with no parent view; the seven setting_ view ids are then looked
     * up in the result.
     */
    public static int fragment_setting = 2131427452;

    public static int layoutX = 2131427468;

    public static int layoutY = 2131427469;

    public static int layoutZ = 2131427470;

    /**
     * The hex fields count up from 0x7f0b0900 through 0x7f0b0903, then 0x7f0b0a00 through
     * 0x7f0b0a06, each run without gaps.
     */
    public static int bindFragment = 0x7f0b0900;

    public static int bindConfirmFragment = 0x7f0b0901;

    public static int dialog_privacy = 0x7f0b0902;

    public static int privacyPopLayout = 0x7f0b0903;

    public static int about_framgent_layout = 0x7f0b0a00;

    public static int fragment_browser = 0x7f0b0a01;

    public static int fragment_privacy = 0x7f0b0a02;

    public static int fragment_manage_permissions = 0x7f0b0a03;

    public static int layout_fragment_feedback = 0x7f0b0a04;

    public static int fragmentImagePreview = 0x7f0b0a05;

    public static int itemImagePreview = 0x7f0b0a06;

    /**
     * Declared after those runs yet smaller than every hex field above, so value order does not
     * follow file order.
     */
    public static int qrcodeScanner = 0x7f0b0600;

    public static int qrcodeExpiredFragment = 0x7f0b0601;

}
