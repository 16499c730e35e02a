/*
 * Caps the scroll view's height at a fraction of the display height. Each measure pass reads the
 * display size through the hosting Activity's window manager and turns it into an AT_MOST height
 * limit. setMaxHeightRatio changes the fraction used by later passes. If the context is not an
 * Activity or the lookup throws, the exception is printed and the parent's own height spec is
 * used.
 */
package cn.velverio.component.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ScrollView;

/**
 * 带有最大高度的ScrollView
 *
 */
public class MaxHeightScrollView extends ScrollView {
    /**
     * Fraction of the display height, kept within (0, 1] by setMaxHeightRatio.
     */
    private double maxHeightRatio = 0.6; /* 默认比例 */
    private Context context;
    private DisplayMetrics metrics;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        metrics = new DisplayMetrics();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			display.getMetrics(metrics);
			// This call overwrites the values from getMetrics, so the limit is based on the real
			// display size.
			display.getRealMetrics(metrics);

			// Example: a 2000 px tall display at ratio 0.6 gives an AT_MOST limit of 1200 px; the
			// int cast drops any fraction.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (metrics.heightPixels * maxHeightRatio),
					MeasureSpec.AT_MOST);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    /**
     * set maximum height ratio, (0, 1]
     */
    public void setMaxHeightRatio(double height) {
        // Zero, negative or above-one values are ignored and the previous ratio stays.
        if (height > 0 && height <= 1) {
            maxHeightRatio = height;
        }
    }
}
