/*
 * Lists requestable permission kinds; PermissionMappings maps each one to its config.
 */
package permission.request;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum PermissionType {

    CAMERA;

    private static final EnumEntries<PermissionType> entries = EnumEntriesKt.enumEntries(values());

}
