/*
 * Draws a code entry box in place of the typed text: a plain background, four underline cells, and
 * a black dot for each entered character. onTextChanged stores the text length and invalidates.
 * onDraw derives the cell width from the view width and paints dots from the stored length. When
 * the length reaches four, the listener gets the full text. The underline under the next cell to
 * fill uses highlightColor, and the others use borderColor.
 */
package cn.velverio.core.widget;

import resources.IntegerRes;
import resources.StyleableRes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 以圆点显示已输入内容的输入框控件
 */
public class CodeEditText extends EditText {
    public interface OnInputEndListener {
        void onInputEnd(String val);
    }

    private Paint fillPaint;
    private Paint linePaint;
    private int backgroundColor;
    private int borderColor;
    private int highlightColor;
    private int underlineHeight;

    private int cellSpacing;
    private int dotRadius;
    private int maxLength;

    private int viewWidth;
    private int viewHeight;
    private int textLength;

    private Rect cellRect;
    private OnInputEndListener inputEndListener;

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                    StyleableRes.CodeEditText, 0, 0);
            cellSpacing = typedArray.getDimensionPixelSize(
                    StyleableRes.CodeEditText_cellSpacing, 6);
            dotRadius = typedArray.getDimensionPixelSize(
                    StyleableRes.CodeEditText_dotRadius, 6);
            // The cell count is fixed at 4 regardless of XML; onDraw and the completion check both
            // use it.
            maxLength = 4;
            backgroundColor = typedArray.getColor(
                    StyleableRes.CodeEditText_backgroundColor, Color.WHITE);
            borderColor = typedArray.getColor(
                    StyleableRes.CodeEditText_borderColor, Color.GRAY);
            highlightColor = typedArray.getColor(
                    StyleableRes.CodeEditText_highlightColor,
                    context.getResources().getColor(IntegerRes.codeHighlight));

            underlineHeight = typedArray.getDimensionPixelSize(
                    StyleableRes.CodeEditText_underlineHeight, 2);

            typedArray.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Style.FILL);
        fillPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setStyle(Style.FILL);
        linePaint.setColor(borderColor);
        linePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();

        Paint bgPaint = new Paint();
        bgPaint.setColor(backgroundColor);
        // This is drawn after super.onDraw, so the rectangle paints over whatever the EditText
        // drew, including its text.
        canvas.drawRect(0, 0, viewWidth, viewHeight, bgPaint);

        // With width 400 and spacing 6, integer division gives (400 - 18) / 4 = 95, so cells start
        // at 0, 101, 202 and 303 and the last one ends at 398.
        int cellWidth = (viewWidth - cellSpacing * (maxLength - 1))
                / maxLength;

        for (int i = 0; i < maxLength; i++) {
            // Highlights the cell whose index equals the text length, which is the next one to be
            // filled; with four characters no cell matches.
            if (getText().length() == i) {
                linePaint.setColor(highlightColor);
            } else {
                linePaint.setColor(borderColor);
            }

            cellRect = new Rect(i * (cellSpacing + cellWidth),
                    viewHeight - underlineHeight,
                    i * (cellSpacing + cellWidth) + cellWidth,
                    viewHeight);
            canvas.drawRect(cellRect, linePaint);
        }

        for (int i = 0; i < textLength; i++) {
            // Each dot is centred horizontally in its cell and vertically in the view.
            canvas.drawCircle(
                    i * (cellSpacing + cellWidth) + cellWidth / 2,
                    viewHeight / 2, dotRadius, fillPaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        textLength = text.toString().length();
        invalidate();
        // Fires on every text change that leaves exactly four characters, not just the first one,
        // and only if a listener is set.
        if (textLength == maxLength && inputEndListener != null) {
            inputEndListener.onInputEnd(text.toString());
        }
    }

    public void setOnInputEndListener(OnInputEndListener listener) {
        inputEndListener = listener;
    }
}
