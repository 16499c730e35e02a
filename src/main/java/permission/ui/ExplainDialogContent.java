/*
 * Supplies the explanation dialog's text: a fixed title and button labels from string resources,
 * and a message built from the app name, the permission's label and the caller's message. Every
 * getter looks its strings up again on each call rather than caching them.
 */
package permission.ui;

import kotlin.jvm.internal.Intrinsics;

import app.core.AppContextHolder;

import resources.StringRes;

public final class ExplainDialogContent implements PermissionDialogContent {
    private final String message;
    private final PermissionConfig permissionConfig;

    public ExplainDialogContent(PermissionConfig permissionConfig, String message) {
        Intrinsics.checkNotNullParameter(permissionConfig, "permissionConfig");
        Intrinsics.checkNotNullParameter(message, "message");
        this.permissionConfig = permissionConfig;
        this.message = message;
    }

    @Override
    public String getTitle() {
        String string = AppContextHolder.getString(StringRes.permissionDialogTitle);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    @Override
    public String getMessage() {
        String string = AppContextHolder.getString(StringRes.appName);
        String string2 = AppContextHolder.getString(this.permissionConfig.getLabelRes());
        // The format receives three arguments in this order: app name, the permission label
        // resolved from config, then the caller's message. For CAMERA, the label comes from
        // cameraPermissionLabel.
        String string3 = AppContextHolder.getString(StringRes.explainMessageFormat, string, string2, this.message);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        return string3;
    }

    @Override
    public String getNegativeLabel() {
        String string = AppContextHolder.getString(StringRes.explainNegativeButton);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    @Override
    public String getPositiveLabel() {
        String string = AppContextHolder.getString(StringRes.explainPositiveButton);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }
}
