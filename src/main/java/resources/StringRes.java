/*
 * Names string resource ids as int fields for calls that take a string id, such as setTitle and
 * buildWebBundle in SettingFragment. A decimal block comes first and a hex block starts at
 * agreementTitle; both are int literals, so they mix in comparisons and int variables without
 * conversion. In the decimal block stringA through stringO and stringa through stringz each have a
 * 0-suffixed twin, except strings. The hex block is split into runs that each count up without
 * gaps from their own base.
 */
package resources;

/**
 * String resource ids, held in non-final statics. They are not constant expressions, so every read
 * gets the current value at run time. Names differing only in case or a trailing 0 are separate
 * fields with separate values. Field order does not follow value order: for example, stringa is
 * smaller than stringA and stringB0 is larger than stringZ. Code must not assume ids are adjacent
 * or ordered. SettingFragment uses setting_title as the action-bar title and help_title in the
 * bundle for its help page. Renaming or removing either one breaks those calls.
 */
public abstract class StringRes {
    /**
     * stringA0 lies 152 above stringA but stringC0 only 151 above stringC, so no fixed offset
     * links a field to its twin.
     */
    public static int stringA = 2131624006;

    public static int stringA0 = 2131624158;

    public static int stringB = 2131624007;

    public static int stringB0 = 2131624159;

    public static int stringC = 2131624009;

    public static int stringC0 = 2131624160;

    public static int stringD = 2131624011;

    public static int stringD0 = 2131624161;

    public static int stringE = 2131624013;

    public static int stringE0 = 2131624162;

    public static int stringF = 2131624014;

    public static int stringF0 = 2131624163;

    public static int stringG = 2131624016;

    public static int stringG0 = 2131624164;

    public static int stringH = 2131624021;

    public static int stringH0 = 2131624165;

    public static int stringI = 2131624022;

    public static int stringI0 = 2131624166;

    public static int stringJ = 2131624023;

    public static int stringJ0 = 2131624167;

    public static int stringK = 2131624024;

    public static int stringK0 = 2131624168;

    public static int stringL = 2131624026;

    public static int stringL0 = 2131624169;

    public static int stringM = 2131624027;

    public static int stringM0 = 2131624170;

    public static int stringN = 2131624028;

    public static int stringN0 = 2131624171;

    public static int stringO = 2131624030;

    /**
     * stringA0 through stringN0 run from 2131624158 to 2131624171 one apart, but stringO0 jumps to
     * 2131624176.
     */
    public static int stringO0 = 2131624176;

    public static int stringP = 2131624031;

    public static int stringQ = 2131624032;

    /**
     * No field is named stringR; help_title, 2131624033, stands between stringQ (2131624032) and
     * stringS (2131624035), and openHelpPage passes it with the literal 1015004.
     */
    public static int help_title = 2131624033;

    /**
     * From stringS to stringZ the uppercase fields have no 0-suffixed twins, and neither do
     * stringP and stringQ.
     */
    public static int stringS = 2131624035;

    public static int stringT = 2131624038;

    public static int stringU = 2131624043;

    public static int stringV = 2131624044;

    public static int stringW = 2131624061;

    public static int stringX = 2131624062;

    public static int stringY = 2131624098;

    public static int stringZ = 2131624099;

    public static int stringa = 2131623963;

    /**
     * The lowercase twins lie above every uppercase base field: stringa0 is 2131624100, one above
     * stringZ's 2131624099.
     */
    public static int stringa0 = 2131624100;

    public static int stringb = 2131623965;

    public static int stringb0 = 2131624113;

    public static int stringc = 2131623967;

    public static int stringc0 = 2131624114;

    public static int stringd = 2131623968;

    public static int stringd0 = 2131624115;

    public static int stringe = 2131623975;

    public static int stringe0 = 2131624116;

    public static int stringf = 2131623976;

    public static int stringf0 = 2131624117;

    public static int stringg = 2131623980;

    public static int stringg0 = 2131624118;

    public static int stringh = 2131623981;

    public static int stringh0 = 2131624120;

    public static int stringi = 2131623982;

    public static int stringi0 = 2131624121;

    public static int stringj = 2131623983;

    public static int stringj0 = 2131624122;

    public static int stringk = 2131623989;

    public static int stringk0 = 2131624123;

    public static int stringl = 2131623990;

    public static int stringl0 = 2131624124;

    public static int stringm = 2131623991;

    public static int stringm0 = 2131624126;

    public static int stringn = 2131623992;

    public static int stringn0 = 2131624128;

    public static int stringo = 2131623993;

    public static int stringo0 = 2131624131;

    public static int stringp = 2131623994;

    public static int stringp0 = 2131624132;

    public static int stringq = 2131623995;

    public static int stringq0 = 2131624133;

    public static int stringr = 2131623996;

    public static int stringr0 = 2131624146;

    /**
     * strings has no 0-suffixed twin; the next field, setting_title, holds 2131624147, between
     * stringr0's 2131624146 and stringt0's 2131624149.
     */
    public static int strings = 2131623997;

    public static int setting_title = 2131624147;

    public static int stringt = 2131623998;

    public static int stringt0 = 2131624149;

    public static int stringu = 2131623999;

    public static int stringu0 = 2131624150;

    public static int stringv = 2131624001;

    public static int stringv0 = 2131624151;

    public static int stringw = 2131624002;

    public static int stringw0 = 2131624152;

    public static int stringx = 2131624003;

    public static int stringx0 = 2131624155;

    public static int stringy = 2131624004;

    public static int stringy0 = 2131624156;

    public static int stringz = 2131624005;

    public static int stringz0 = 2131624157;

    /**
     * The run from here to privacyDisagree counts from 0x7f0e0900 to 0x7f0e0911 without gaps,
     * eighteen ids.
     */
    public static int agreementTitle = 0x7f0e0900;

    /**
     * privacyTitle, privacy_title and privacy_policy_title are three separate ids, 0x7f0e0901,
     * 0x7f0e0a1b and 0x7f0e090b; spelling alone picks which string is shown.
     */
    public static int privacyTitle = 0x7f0e0901;

    public static int bindTitle = 0x7f0e0902;

    public static int settingsText = 0x7f0e0903;

    public static int niuniuIdFormat = 0x7f0e0904;

    public static int privacy_agree_content = 0x7f0e0905;

    public static int privacy_bind_content = 0x7f0e0906;

    public static int disclaimer = 0x7f0e0907;

    public static int privacy_policy = 0x7f0e0908;

    public static int terms_of_service = 0x7f0e0909;

    public static int disclaimer_title = 0x7f0e090a;

    public static int privacy_policy_title = 0x7f0e090b;

    public static int terms_of_service_title = 0x7f0e090c;

    public static int privacy_dialog_title = 0x7f0e090d;

    public static int disagree = 0x7f0e090e;

    public static int agree = 0x7f0e090f;

    /**
     * agree, privacyAgree and about_agree are separate ids, 0x7f0e090f, 0x7f0e0910 and 0x7f0e0a01.
     */
    public static int privacyAgree = 0x7f0e0910;

    public static int privacyDisagree = 0x7f0e0911;

    /**
     * This run holds 32 ids, 0x7f0e0a00 through 0x7f0e0a1f, and its values rise in the same order
     * as its names sort alphabetically.
     */
    public static int about_actiobar_text = 0x7f0e0a00;

    public static int about_agree = 0x7f0e0a01;

    public static int about_cancel = 0x7f0e0a02;

    public static int about_declare = 0x7f0e0a03;

    public static int about_device = 0x7f0e0a04;

    public static int about_privacy = 0x7f0e0a05;

    public static int about_secret = 0x7f0e0a06;

    /**
     * IdRes also has an about_version, with value 0x7f080a00; this one is 0x7f0e0a07, so the class
     * name decides which id a reference gets.
     */
    public static int about_version = 0x7f0e0a07;

    /**
     * camera_permission_denied and camera_permission_granted (0x7f0e0a08, 0x7f0e0a09) are distinct
     * from cameraPermissionLabel, cameraPermissionTip and permissionDeniedToast in the 0x7f0e05..
     * and 0x7f0e06.. runs.
     */
    public static int camera_permission_denied = 0x7f0e0a08;

    public static int camera_permission_granted = 0x7f0e0a09;

    public static int common_complete = 0x7f0e0a0a;

    public static int deleteCancel = 0x7f0e0a0b;

    public static int deleteConfirm = 0x7f0e0a0c;

    public static int deleteMessage = 0x7f0e0a0d;

    public static int deleteTitle = 0x7f0e0a0e;

    public static int dialog_positive_button = 0x7f0e0a0f;

    public static int feedback_fail_prompt_tips = 0x7f0e0a10;

    public static int feedback_publishing = 0x7f0e0a11;

    public static int feedback_success_prompt_tips = 0x7f0e0a12;

    public static int home_via_url = 0x7f0e0a13;

    public static int manage_permissions_title = 0x7f0e0a14;

    public static int module_mine_feedback = 0x7f0e0a15;

    public static int privacy_item_a_title = 0x7f0e0a16;

    public static int privacy_item_b_title = 0x7f0e0a17;

    public static int privacy_item_c_title = 0x7f0e0a18;

    public static int privacy_item_d_title = 0x7f0e0a19;

    public static int privacy_item_e_title = 0x7f0e0a1a;

    public static int privacy_title = 0x7f0e0a1b;

    public static int prompt_input_feedback_content = 0x7f0e0a1c;

    public static int prompt_input_feedback_empty = 0x7f0e0a1d;

    public static int size_of_img_select = 0x7f0e0a1e;

    public static int tips_feedback_saved = 0x7f0e0a1f;

    /**
     * Declared after the 0x7f0e0a.. run yet lower in value; the runs that follow count 0x7f0e0500
     * to 050c, 0600 to 0605, 0700 to 0702 and 0800 to 080d.
     */
    public static int cameraPermissionLabel = 0x7f0e0500;

    public static int permissionDeniedToast = 0x7f0e0501;

    public static int permissionNeverAskToast = 0x7f0e0502;

    public static int permissionDialogTitle = 0x7f0e0503;

    public static int appName = 0x7f0e0504;

    public static int explainMessageFormat = 0x7f0e0505;

    public static int explainNegativeButton = 0x7f0e0506;

    public static int explainPositiveButton = 0x7f0e0507;

    public static int settingsMessageFormat = 0x7f0e0508;

    public static int settingsNegativeButton = 0x7f0e0509;

    public static int settingsPositiveButton = 0x7f0e050a;

    public static int marketNotFound = 0x7f0e050b;

    public static int traderAppNotFound = 0x7f0e050c;

    public static int unrecognizedCode = 0x7f0e0600;

    public static int noFlashlight = 0x7f0e0601;

    public static int noCamera = 0x7f0e0602;

    public static int cameraPermissionTip = 0x7f0e0603;

    public static int cameraError = 0x7f0e0604;

    public static int scanHint = 0x7f0e0605;

    public static int network_error = 0x7f0e0700;

    public static int bind_limit_reached = 0x7f0e0701;

    public static int requestErrorTip = 0x7f0e0702;

    public static int pin_set_desc = 0x7f0e0800;

    public static int pin_mismatch_warning = 0x7f0e0801;

    public static int pin_confirm_desc = 0x7f0e0802;

    public static int pin_set_toast = 0x7f0e0803;

    public static int notice_dialog_title = 0x7f0e0804;

    public static int error_limit_message = 0x7f0e0805;

    public static int notice_dialog_button = 0x7f0e0806;

    public static int wipe_dialog_title = 0x7f0e0807;

    public static int wipe_dialog_positive = 0x7f0e0808;

    public static int wipe_dialog_negative = 0x7f0e0809;

    public static int contact_service_title = 0x7f0e080a;

    public static int contact_service_items = 0x7f0e080b;

    /**
     * pin_error_remaining_warning and pin_error_warning are neighbouring but separate ids,
     * 0x7f0e080c and 0x7f0e080d.
     */
    public static int pin_error_remaining_warning = 0x7f0e080c;

    public static int pin_error_warning = 0x7f0e080d;

}
