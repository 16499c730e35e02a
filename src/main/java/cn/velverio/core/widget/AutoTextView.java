/*
 * Shrinks a TextView's text one pixel size at a time until it fits inside maxWidth minus
 * horizontal padding, stopping at minTextSize, and sets the view's width to the measured text
 * width or to maxWidth. A private copy of the view's Paint does the measuring, so trial sizes do
 * not touch the drawn text. onTextChanged restarts from the original size, while onSizeChanged
 * starts from currentTextSize.
 */
package cn.velverio.core.widget;

import resources.StyleableRes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.util2.PlatformUtils;

import app.core.AppContextHolder;

/**
 * 根据文字长度自动缩放的TextView
 */
public class AutoTextView extends TextView {

    public interface OnTextViewResizeListener {

    }

    private float originalTextSize = 34;
    private float minTextSize = 1;
    private float currentTextSize = originalTextSize;
    private int maxWidth;
    private Paint paint;

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.set(getPaint());

        // The size from XML or the theme replaces the 34 default and becomes the size restored on
        // every text change, and the size the first width pass starts from.
        originalTextSize = getTextSize();
        currentTextSize = originalTextSize;

        // Falls back to 10sp when there is no attribute set or no minTextSize attribute; a missing
        // maxWidth becomes 150dp below.
        minTextSize = PlatformUtils.spToPx(context, 10);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    StyleableRes.AutoTextView, 0, 0);
            maxWidth = typedArray.getDimensionPixelSize(
                    StyleableRes.AutoTextView_maxWidth, 0);
            minTextSize = typedArray.getDimensionPixelSize(
                    StyleableRes.AutoTextView_minTextSize,
                    PlatformUtils.spToPx(context, 10));

            typedArray.recycle();
        }
        if (0 == maxWidth) {
            maxWidth = PlatformUtils.dpToPx(AppContextHolder.getContext(),
                    150);
        }
    }

    private void resizeText(String textString, int width, boolean reset) {
        if (reset) {
            currentTextSize = originalTextSize;
        }
        // Before the first layout the width is 0, so text set then is not sized; the width
        // argument serves only as this guard, and maxWidth sets the limit.
        if (0 < width) {
            int textWidth = maxWidth - getPaddingLeft()
                    - getPaddingRight();
            float trySize = currentTextSize;
            paint.setTextSize(trySize);
            // With maxWidth 300 and 10px padding on each side, the limit is 280; text measuring
            // 320 makes the view 300 wide, and the loop below shrinks the text.
            if (paint.measureText(textString) > textWidth) {
                setWidth(maxWidth);
            } else {
                setWidth((int) paint.measureText(textString));
            }

            while (paint.measureText(textString) > textWidth) {
                trySize -= 1;

                // Clamps at minTextSize, so the text may still overflow the limit at that size.
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }
                paint.setTextSize(trySize);
            }
            // The two-argument setter is not overridden, so this shrink leaves currentTextSize
            // unchanged.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
            if (trySize == minTextSize) {
                paint.measureText(textString);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw) {
            resizeText(getText().toString(), w, false);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        resizeText(text.toString(), getWidth(), true);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        // getTextSize returns pixels, which keeps currentTextSize in the same unit resizeText
        // uses.
        currentTextSize = getTextSize();
    }

    public void setOnTextViewResizeListener(OnTextViewResizeListener listener) {
    }
}
