/*
 * Keeps one process-wide requesting switch in a static field, which is set through the shared
 * instance by the launcher.
 */
package permission.request;

public final class PermissionFlag {

    private PermissionFlag() {
    }

    public static final PermissionFlag instance = new PermissionFlag();

    private static boolean requesting;

    public final void setRequesting(boolean requesting) {
        PermissionFlag.requesting = requesting;
    }
}
