/*
 * Holds view ids as non-final static ints grouped by declaration rather than by value. The seven
 * setting_ ids that SettingFragment compares take the consecutive values 2131231150 through
 * 2131231156, so each is distinct, as onClick needs; a new value for any of them must avoid the
 * other six. The fields from bindAgreement on are written in hex but are ordinary ints like the
 * decimal ones.
 */
package resources;

/**
 * View ids that SettingFragment looks up in its inflated layout and compares in onClick. The
 * fields are non-final, so they are not compile-time constants. They cannot be switch labels, and
 * every read gets the current value at run time. The values must stay distinct from one another.
 * onClick tests setting_bind first and stops at the first match, so two equal ids would send both
 * views to the same handler. Names differing only in case or a trailing 0 are separate fields with
 * separate values.
 */
public abstract class IdRes {
    /**
     * viewa, declared much later, holds 2131230734, smaller than viewA's value; file order and
     * value order are not kept in step here.
     */
    public static int viewA = 2131230836;

    /**
     * Declared apart from the other setting_ ids, yet its value, 2131231156, is the highest of the
     * seven; onClick tests it fourth.
     */
    public static int setting_privacy = 2131231156;

    public static int viewB = 2131230858;

    public static int viewB0 = 2131231158;

    public static int viewC = 2131230865;

    public static int viewC0 = 2131231188;

    public static int viewD = 2131230866;

    public static int viewD0 = 2131231193;

    public static int viewE = 2131230869;

    public static int viewE0 = 2131231194;

    public static int viewF = 2131230879;

    public static int viewF0 = 2131231231;

    public static int viewG = 2131230880;

    public static int viewG0 = 2131231232;

    public static int viewH = 2131230881;

    public static int viewH0 = 2131231238;

    public static int viewI = 2131230892;

    public static int viewI0 = 2131231239;

    public static int viewJ = 2131230893;

    public static int viewJ0 = 2131231240;

    public static int viewK = 2131230894;

    public static int viewK0 = 2131231241;

    public static int viewL = 2131230895;

    public static int viewL0 = 2131231242;

    public static int viewM = 2131230901;

    public static int viewM0 = 2131231259;

    public static int viewN = 2131230915;

    public static int viewN0 = 2131231266;

    public static int viewO = 2131230926;

    public static int viewP = 2131230927;

    public static int viewQ = 2131230928;

    public static int viewR = 2131230929;

    public static int viewS = 2131230930;

    public static int viewT = 2131230931;

    public static int viewU = 2131230933;

    public static int viewV = 2131230934;

    public static int viewW = 2131230961;

    public static int viewX = 2131230967;

    public static int viewY = 2131230990;

    public static int viewZ = 2131230991;

    public static int viewa = 2131230734;

    public static int viewa0 = 2131230992;

    public static int viewb = 2131230735;

    public static int viewb0 = 2131230993;

    public static int viewc = 2131230736;

    public static int viewc0 = 2131230994;

    public static int viewd = 2131230737;

    public static int viewd0 = 2131231091;

    public static int viewe = 2131230738;

    public static int viewe0 = 2131231092;

    public static int viewf = 2131230739;

    public static int viewf0 = 2131231093;

    public static int viewg = 2131230777;

    public static int viewg0 = 2131231094;

    public static int viewh = 2131230778;

    public static int viewh0 = 2131231095;

    public static int viewi = 2131230780;

    public static int viewi0 = 2131231096;

    public static int viewj = 2131230781;

    public static int viewj0 = 2131231097;

    public static int viewk = 2131230796;

    public static int viewk0 = 2131231098;

    public static int viewl = 2131230797;

    public static int viewl0 = 2131231101;

    public static int viewm = 2131230798;

    public static int viewm0 = 2131231102;

    public static int viewn = 2131230799;

    public static int viewn0 = 2131231103;

    public static int viewo = 2131230800;

    public static int viewo0 = 2131231104;

    public static int viewp = 2131230801;

    public static int viewp0 = 2131231105;

    public static int viewq = 2131230803;

    public static int viewq0 = 2131231107;

    public static int viewr = 2131230825;

    public static int viewr0 = 2131231112;

    public static int views = 2131230826;

    public static int views0 = 2131231113;

    public static int viewt = 2131230827;

    public static int viewt0 = 2131231126;

    public static int viewu = 2131230828;

    /**
     * Lowest of the seven setting_ values, yet onClick tests it last; declaration order, value
     * order and test order all differ.
     */
    public static int setting_about = 2131231150;

    public static int viewv = 2131230829;

    /**
     * onClick tests this id first, so if another setting_ field were also set to 2131231151,
     * clicking that view would open the bind page.
     */
    public static int setting_bind = 2131231151;

    public static int vieww = 2131230830;

    /**
     * SettingFragment looks up this view every time but attaches a listener only for a logged-in
     * session, so only then can this id reach onClick.
     */
    public static int setting_enable_token = 2131231152;

    public static int viewx = 2131230831;

    /**
     * Reaches openFeedback, which opens FeedbackFragment with a null bundle.
     */
    public static int setting_feedback = 2131231153;

    public static int viewy = 2131230832;

    /**
     * Clicks on this id go to navigateToBrowser with a bundle built from StringRes.help_title, not
     * to navigateToPage like most other rows.
     */
    public static int setting_help = 2131231154;

    public static int viewz = 2131230833;

    /**
     * Despite the name, onClick sends this id to openProfileEdit, which opens ProfileEditFragment
     * with extra_is_modify set to true.
     */
    public static int setting_change_pin = 2131231155;

    /**
     * The run from here to privacyPopContent counts from 0x7f080900 to 0x7f08090b without gaps.
     */
    public static int bindAgreement = 0x7f080900;

    public static int bindPrivacy = 0x7f080901;

    public static int bindCheck = 0x7f080902;

    public static int bindStart = 0x7f080903;

    public static int bindConfirmImage = 0x7f080904;

    public static int bindConfirmNickname = 0x7f080905;

    public static int bindConfirmNiuniuId = 0x7f080906;

    public static int bindConfirmCancel = 0x7f080907;

    public static int bindConfirmOk = 0x7f080908;

    public static int tv_content = 0x7f080909;

    public static int tv_extra_tip = 0x7f08090a;

    public static int privacyPopContent = 0x7f08090b;

    /**
     * StringRes has a field of the same name with a different value, 0x7f0e0a07 against 0x7f080a00
     * here; qualify the class to get the view id.
     */
    public static int about_version = 0x7f080a00;

    public static int about_equip = 0x7f080a01;

    public static int short_tv = 0x7f080a02;

    public static int item_cookies = 0x7f080a03;

    public static int item_score = 0x7f080a04;

    public static int item_declare = 0x7f080a05;

    public static int item_privacy = 0x7f080a06;

    public static int item_wx = 0x7f080a07;

    public static int logo = 0x7f080a08;

    public static int webView = 0x7f080a09;

    public static int camera_permission_entry = 0x7f080a0a;

    public static int privacy_item_a = 0x7f080a0b;

    public static int privacy_item_b = 0x7f080a0c;

    public static int privacy_item_c = 0x7f080a0d;

    public static int privacy_item_d = 0x7f080a0e;

    public static int privacy_item_e = 0x7f080a0f;

    public static int open_settings = 0x7f080a10;

    public static int camera_status = 0x7f080a11;

    public static int number = 0x7f080a12;

    public static int input_edit = 0x7f080a13;

    public static int image_1 = 0x7f080a14;

    public static int image_2 = 0x7f080a15;

    public static int image_3 = 0x7f080a16;

    public static int image_4 = 0x7f080a17;

    public static int image_5 = 0x7f080a18;

    public static int image_6 = 0x7f080a19;

    public static int viewPager = 0x7f080a1a;

    public static int photoView = 0x7f080a1b;

    /**
     * Declared after the 0x7f080a.. run but smaller than every hex field above it, so the hex
     * fields are not sorted by value either.
     */
    public static int cameraContainer = 0x7f080600;

    public static int surfaceView = 0x7f080601;

    public static int viewfinder = 0x7f080602;

    public static int statusView = 0x7f080603;

    public static int flashButton = 0x7f080604;

    public static int hintView = 0x7f080605;

    public static int closeButton = 0x7f080606;

    public static int expiredBack = 0x7f080607;

    /**
     * Last field; the run from cameraContainer counts 0x7f080600 through 0x7f080608 without gaps.
     */
    public static int expiredRescan = 0x7f080608;

}
