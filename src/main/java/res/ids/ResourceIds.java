/*
 * Holds mutable static integer resource ids for three permission icons.
 */
package res.ids;

public abstract class ResourceIds {
    public static int permissionIcon = 2131230944;

    public static int permissionIconAlt = 2131231172;

    public static int permissionIconSecondary = 2131231268;
}
