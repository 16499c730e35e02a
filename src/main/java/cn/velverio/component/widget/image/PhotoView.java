package cn.velverio.component.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 可双击缩放的异步图片控件
 * A double tap steps the zoom minimum -> medium -> maximum -> minimum around the tapped point
 * (through DoubleTapZoomListener); a single tap is a click.
 */
public class PhotoView extends AsyncImageView implements ZoomableImage {
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new DoubleTapZoomListener(this));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public float getScale() {
        return getScaleX();
    }

    @Override
    public float getMinimumScale() {
        return MIN_SCALE;
    }

    @Override
    public float getMediumScale() {
        return MID_SCALE;
    }

    @Override
    public float getMaximumScale() {
        return MAX_SCALE;
    }

    @Override
    public void setScale(float scale, float focusX, float focusY, boolean animate) {
        setPivotX(focusX);
        setPivotY(focusY);
        if (animate) {
            animate().scaleX(scale).scaleY(scale);
        } else {
            setScaleX(scale);
            setScaleY(scale);
        }
    }

    @Override
    public void performSingleTap() {
        performClick();
    }

    /**
     * No photo-tap listener is set on this view.
     */
    @Override
    public void notifySingleTapListener() {
    }

    /**
     * No view-tap listener is set on this view.
     */
    @Override
    public void notifyViewTapListener() {
    }
}
