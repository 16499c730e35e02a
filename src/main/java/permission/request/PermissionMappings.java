/*
 * Converts a PermissionType into its PermissionConfig, and checks grant state by passing that
 * config's permission names to PermissionUtil.
 */
package permission.request;

import permission.ui.PermissionConfig;

import kotlin.jvm.internal.Intrinsics;

import util.PermissionUtil;

import kotlin.NoWhenBranchMatchedException;

public abstract class PermissionMappings {

    public static final PermissionConfig toConfig(PermissionType permissionType) {
        Intrinsics.checkNotNullParameter(permissionType, "<this>");
        switch (permissionType) {
            case CAMERA:
                return PermissionConfig.CAMERA;
            default:
                // Reached only if a PermissionType constant is added without a matching case here.
                throw new NoWhenBranchMatchedException();
        }
    }

    public static final boolean isGranted(PermissionType permissionType) {
        Intrinsics.checkNotNullParameter(permissionType, "<this>");
        return PermissionUtil.arePermissionsGranted(toConfig(permissionType).getPermissions());
    }
}
