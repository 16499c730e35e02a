/*
 * Shows the privacy consent dialog and the account bind privacy dialog, and keeps the agree and
 * bound-ever flags in TokenPrefs. checkPrivacy skips the dialog once agreement is stored;
 * otherwise buildPrivacyDialog inflates a layout, fills its message with three clickable policy
 * links and wraps it in a non-cancelable AlertDialog from createDialog. Both buttons route to one
 * listener that receives which, so onAgreeChoice and onBoundChoice decide by BUTTON_POSITIVE. The
 * static dialogShowing flag keeps showBindDialog from stacking bind dialogs until a button is
 * pressed.
 */
package app.privacy;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import resources.ColorRes;
import resources.IdRes;
import resources.IntegerRes;
import resources.LayoutRes;
import resources.StringRes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import app.common.ClickSpanHelper;
import app.common.NavigationUtils;
import app.common.TokenPrefs;

import app.core.AppContextHolder;

import app.activity.BaseFragment;

public final class PrivacyPopHelper {
    public static final PrivacyPopHelper INSTANCE = new PrivacyPopHelper();
    /**
     * Set only when a bind dialog is actually shown, and cleared only in onBoundChoice after a
     * button press.
     */
    private static boolean dialogShowing;

    private PrivacyPopHelper() {
    }

    public final boolean getHasAgree() {
        return TokenPrefs.getBoolean("has_agree", false);
    }

    public final boolean isBoundEver() {
        return TokenPrefs.getBoolean("is_bound_ever", false);
    }

    public final void setAgreed(boolean agreed) {
        TokenPrefs.putBoolean("has_agree", agreed);
    }

    public final void setBoundEver(boolean boundEver) {
        TokenPrefs.putBoolean("is_bound_ever", boundEver);
    }

    private final SpannableString createLink(BaseFragment baseFragment, int textRes, String url, int titleId) {
        // The click handler holds the fragment weakly so the span does not keep it alive; once the
        // reference is cleared, a tap does nothing.
        final WeakReference<BaseFragment> weakReference = new WeakReference<>(baseFragment);
        ClickSpanHelper clickSpanHelper = ClickSpanHelper.instance;
        String string = AppContextHolder.getString(textRes);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        // Each tap runs handleLinkClick with the url and title id captured here for this one link.
        return clickSpanHelper.createLinkText(string, IntegerRes.link_color, it -> handleLinkClick(weakReference, url, titleId, (View) it));
    }

    /**
     * Returns Unit because the click callback is a Kotlin function type that needs a value; the
     * fragment may already be gone when the link is tapped.
     */
    private static Unit handleLinkClick(WeakReference weakReference, String url, int titleId, View it) {
        Intrinsics.checkNotNullParameter(it, "it");
        BaseFragment baseFragment = (BaseFragment) weakReference.get();
        if (baseFragment == null) {
            return Unit.INSTANCE;
        }
        Bundle bundle = NavigationUtils.buildWebBundle(url, titleId);
        bundle.putBoolean("extra_need_check_lock", false);
        NavigationUtils.navigateToBrowser(baseFragment, bundle);
        return Unit.INSTANCE;
    }

    private final AlertDialog createDialog(Context context, int titleRes, View view, int negativeTextRes,
                                           final DialogInterface.OnClickListener negativeAction, int positiveTextRes,
                                           final DialogInterface.OnClickListener positiveAction) {
        // Both wrappers accept a null action. The positive one clears the pop data through
        // PrivacyPopHelper2 even when no action is given.
        DialogInterface.OnClickListener listenerNegative = (dialogInterface, which) -> onNegativeClick(negativeAction, dialogInterface, which);
        DialogInterface.OnClickListener listenerPositive = (dialogInterface, which) -> onPositiveClick(positiveAction, dialogInterface, which);

        // Not cancelable, so the back key or an outside touch cannot close it; the user has to
        // pick a button, which is what fires the listeners.
        AlertDialog dialog = new AlertDialog.Builder(context, ColorRes.privacy_dialog_theme)
                .setTitle(titleRes)
                .setView(view)
                .setNegativeButton(negativeTextRes, listenerNegative)
                .setPositiveButton(positiveTextRes, listenerPositive)
                .setCancelable(false)
                .create();

        // getButton returns the button only after show, hence the show listener.
        dialog.setOnShowListener(d ->
                onDialogShow(dialog, d)
        );

        return dialog;
    }

    private static void onNegativeClick(DialogInterface.OnClickListener onClickListener, DialogInterface dialogInterface, int which) {
        if (onClickListener != null) {
            onClickListener.onClick(dialogInterface, which);
        }
    }

    /**
     * Pop data is cleared before the caller's action runs, so the action already sees it cleared.
     */
    private static void onPositiveClick(DialogInterface.OnClickListener onClickListener, DialogInterface dialogInterface, int which) {
        //清除弹窗数据
        PrivacyPopHelper2.INSTANCE.clearPrivacyPopData();
        if (onClickListener != null) {
            onClickListener.onClick(dialogInterface, which);
        }
    }

    private static void onDialogShow(AlertDialog alertDialog, DialogInterface dialogInterface) {
        // Only the negative button is recolored; the positive button keeps the theme color.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AppContextHolder.getColor(IntegerRes.negative_button_color));
    }

    private final Dialog buildPrivacyDialog(BaseFragment baseFragment, boolean forAgree, DialogInterface.OnClickListener listener) {
        Context context = baseFragment.getContext();
        if (context == null) {
            // Null when the fragment has no context; both callers then show nothing, and for the
            // bind dialog dialogShowing stays false.
            return null;
        }
        View dialogView = LayoutInflater.from(context).inflate(LayoutRes.dialog_privacy, null);
        TextView tvMessage = dialogView.findViewById(IdRes.tv_content);
        int contentRes;
        // forAgree picks the agree text. The bind text also hides tv_extra_tip.
        if (forAgree) {
            contentRes = StringRes.privacy_agree_content;
        } else {
            dialogView.findViewById(IdRes.tv_extra_tip).setVisibility(View.GONE);
            contentRes = StringRes.privacy_bind_content;
        }

        // The three spans fill template arguments ^1, ^2 and ^3 of the content string in this
        // order: disclaimer, privacy policy, terms of service.
        SpannableString disclaimerLink = createLink(baseFragment, StringRes.disclaimer, "202010712", StringRes.disclaimer_title);
        SpannableString privacyLink = createLink(baseFragment, StringRes.privacy_policy, "202010713", StringRes.privacy_policy_title);
        SpannableString termsLink = createLink(baseFragment, StringRes.terms_of_service, "202010738", StringRes.terms_of_service_title);

        tvMessage.setText(TextUtils.expandTemplate(
                AppContextHolder.getString(contentRes),
                disclaimerLink,
                privacyLink,
                termsLink
        ));
        // Without LinkMovementMethod the clickable spans would be drawn but ignore taps.
        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());

        // The same listener serves both buttons; it tells them apart by the which argument.
        return createDialog(context, StringRes.privacy_dialog_title,
                dialogView, StringRes.disagree, listener, StringRes.agree, listener);
    }

    private static void onAgreeChoice(final Function1 onAction, DialogInterface dialogInterface, int which) {
        // A refusal is stored as false, so the dialog shows again on the next check.
        boolean agreed = (which == DialogInterface.BUTTON_POSITIVE);
        INSTANCE.setAgreed(agreed);
        onAction.invoke(agreed);
    }

    private static void onBoundChoice(Function1 onAction, DialogInterface dialogInterface, int which) {
        // The callback gets true only for the positive button; unlike onAgreeChoice, nothing is
        // stored here.
        onAction.invoke(which == DialogInterface.BUTTON_POSITIVE);
        dialogShowing = false;
    }

    public final void checkPrivacy(BaseFragment hostFragment, Function1 onAction) {
        Intrinsics.checkNotNullParameter(hostFragment, "hostFragment");
        Intrinsics.checkNotNullParameter(onAction, "onAction");
        // Once agreement is stored, the callback fires at once with true and no dialog is built.
        if (getHasAgree()) {
            onAction.invoke(Boolean.TRUE);
            return;
        }
        Dialog dialog = buildPrivacyDialog(hostFragment, true, (dialogInterface, which) -> onAgreeChoice(onAction, dialogInterface, which));
        if (dialog != null) {
            dialog.show();
        }
    }

    public final void showBindDialog(BaseFragment hostFragment, Function1 onAction) {
        Intrinsics.checkNotNullParameter(hostFragment, "hostFragment");
        Intrinsics.checkNotNullParameter(onAction, "onAction");
        // A second call while a bind dialog is open returns without ever invoking onAction.
        if (dialogShowing) {
            return;
        }
        Dialog dialog = buildPrivacyDialog(hostFragment, false, (dialogInterface, which) -> onBoundChoice(onAction, dialogInterface, which));
        if (dialog != null) {
            dialog.show();
            // Set only after a dialog was built and shown, so a missing context does not block
            // later calls.
            dialogShowing = true;
        }
    }
}
