/*
 * Supplies the retry dialog's text, built the same way and from the same resources as the
 * explanation dialog: title, explainMessageFormat message and explain button labels.
 * DefaultPermissionLauncher shows it from the explain hook. The negative label's button cancels
 * the request chain and the positive one grants it.
 */
package permission.ui;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.core.AppContextHolder;

import resources.StringRes;

public final class RetryDialogContent implements PermissionDialogContent {

    /**
     * Holds no members; only its instance is created.
     */
    public static final Companion Companion = new Companion(null);
    private final PermissionConfig config;
    private final String message;

    /**
     * Both arguments must be non-null. The message is stored unformatted and is inserted on each
     * getMessage call.
     */
    public RetryDialogContent(PermissionConfig config, String message) {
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
        // Arguments go into the format as app name, permission label from config, then caller
        // message. The format is shared with ExplainDialogContent, so changing it changes both
        // dialogs.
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

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
