/*
 * Supplies the settings dialog's text: the shared dialog title, a message from
 * settingsMessageFormat and settings-specific button labels, each looked up on every call.
 * DefaultPermissionLauncher shows it from the setting hook. The negative label's button cancels
 * the chain and the positive one grants it.
 */
package permission.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.core.AppContextHolder;

import resources.StringRes;

public final class SettingsDialogContent implements PermissionDialogContent {
    /**
     * Holds no members; only its instance is created.
     */
    public static final Companion Companion = new Companion(null);

    private final PermissionConfig config;
    private final String message;

    /**
     * Both arguments must be non-null. config supplies the label resource, and message is inserted
     * into the text later.
     */
    public SettingsDialogContent(PermissionConfig config, String message) {
        Intrinsics.checkNotNullParameter(config, "config");
        Intrinsics.checkNotNullParameter(message, "message");
        this.config = config;
        this.message = message;
    }

    //==========================================================================================
    //  PermissionDialogContent Implementation
    //==========================================================================================

    @Override
    public String getTitle() {
        String string = AppContextHolder.getString(StringRes.permissionDialogTitle);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    @Override
    public String getMessage() {
        String string = AppContextHolder.getString(StringRes.appName);
        String string2 = AppContextHolder.getString(this.config.getLabelRes());
        // Uses the same argument order as the other dialogs (app name, permission label, caller
        // message) but a different format resource, so that format's placeholders must follow this
        // order.
        String string3 = AppContextHolder.getString(StringRes.settingsMessageFormat, string, string2, this.message);
        Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
        return string3;
    }

    @Override
    public String getNegativeLabel() {
        String string = AppContextHolder.getString(StringRes.settingsNegativeButton);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    @Override
    public String getPositiveLabel() {
        String string = AppContextHolder.getString(StringRes.settingsPositiveButton);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        return string;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
