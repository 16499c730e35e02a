package permission.ui;

import kotlin.collections.CollectionsKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import resources.StringRes;

import java.util.List;

public enum PermissionConfig {
    /**
     * The permission names feed both the runtime request and the PermissionUtil grant checks. The
     * label resource fills the dialog messages.
     */
    CAMERA(CollectionsKt.listOf(new String[]{"android.permission.CAMERA"}), StringRes.cameraPermissionLabel);

    private static final EnumEntries<PermissionConfig> entries = EnumEntriesKt.enumEntries(values());

    private final int labelRes;
    private final List<String> permissions;

    private PermissionConfig(List<String> permissions, int labelRes) {
        this.permissions = permissions;
        this.labelRes = labelRes;
    }

    public final int getLabelRes() {
        return labelRes;
    }

    public final List<String> getPermissions() {
        return permissions;
    }
}
