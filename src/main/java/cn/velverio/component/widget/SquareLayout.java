/*
 * Keeps the layout square: it takes the width from the parent's spec, then measures itself and its
 * children with that width as an exact size on both axes, so the incoming height spec does not
 * decide the final size.
 */
package cn.velverio.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 正方形layout
 * 宽高相等，高度等于宽度
 */
public final class SquareLayout extends RelativeLayout {
	public SquareLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Set only so getMeasuredWidth can be read; super.onMeasure then sets the final size, e.g.
		// a 300 px width gives 300x300.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		super.onMeasure(widthSpec, widthSpec);
	}
}
