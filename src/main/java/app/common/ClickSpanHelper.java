/*
 * Turns text into tappable links. A ClickableSpan subclass draws each link in a resolved color
 * without underline and forwards taps to a Kotlin callback. createLinkText links the whole string,
 * while setLinkSpan links any range of a given SpannableString.
 */
package app.common;

import resources.IntegerRes;

import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import app.core.AppContextHolder;

public final class ClickSpanHelper {
    public static final ClickSpanHelper instance;

    static {
        instance = new ClickSpanHelper();
    }

    private ClickSpanHelper() {
        super();
    }

    public final SpannableString createLinkText(String str, int textColorId, Function1 callback) {
        Intrinsics.checkNotNullParameter(str, "str");
        Intrinsics.checkNotNullParameter(callback, "callback");
        SpannableString spannableString = new SpannableString(str);
        // The span runs from 0 to the full length, so an empty string gets an empty span.
        this.setLinkSpan(textColorId, spannableString, 0, spannableString.toString().length(), callback);
        return spannableString;
    }

    /**
     * A null spanStr is ignored. Indices must satisfy 0 <= startIndex <= endIndex <= length, or
     * setSpan throws. Text inserted at either edge is not linked.
     */
    public final void setLinkSpan(int textColor, SpannableString spanStr, int startIndex, int endIndex, Function1 callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        if(spanStr != null) {
            spanStr.setSpan(new LinkSpan(textColor, callback), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static final class LinkSpan extends ClickableSpan {
        // Uses the default link color unless a positive color resource id is given
        public LinkSpan(int textColor, Function1 callback) {
            super();
            this.callback = callback;
            ColorStateList defaultColors = AppContextHolder.getResources().getColorStateList(IntegerRes.link_color);
            Intrinsics.checkNotNullExpressionValue(defaultColors, "getColorStateList(...)");
            this.colorStates = defaultColors;
            if(textColor > 0) {
                this.colorStates = AppContextHolder.getResources().getColorStateList(textColor);
            }
        }

        @Override
        public void onClick(View widget) {
            Intrinsics.checkNotNullParameter(widget, "widget");
            // The clicked view is passed to the callback, and the callback's return value is
            // ignored.
            Function1 callback = this.callback;
            if(callback != null) {
                callback.invoke(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            Intrinsics.checkNotNullParameter(ds, "ds");
            // super runs first to set its link color and underline, and both are then overridden;
            // in the other order the super call would undo these changes.
            super.updateDrawState(ds);
            // Only the state list's default color is used, so pressed or other states do not
            // change the color.
            ds.setColor(this.colorStates.getDefaultColor());
            ds.setUnderlineText(false);
        }

        private final Function1 callback;
        /**
         * Not final because the constructor may replace the default list with the custom one.
         */
        private ColorStateList colorStates;
    }

}
