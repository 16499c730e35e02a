/*
 * Handles double-tap and single-tap gestures for a ZoomableImage that can be swapped through
 * setZoomable. A double tap steps the scale from minimum to medium to maximum and back, anchored
 * at the tap point. A confirmed single tap is forwarded to the image's tap handling and its
 * listeners. With no image set, both callbacks return false.
 */
package cn.velverio.component.widget.image;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 双击缩放监听器
 */
public final class DoubleTapZoomListener implements GestureDetector.OnDoubleTapListener {
    private ZoomableImage zoomable;

    public DoubleTapZoomListener(ZoomableImage zoomable) {
        setZoomable(zoomable);
    }

    public void setZoomable(ZoomableImage zoomable) {
        this.zoomable = zoomable;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (zoomable == null) {
            return false;
        }

        // An ArrayIndexOutOfBoundsException from the scale calls is ignored, and the event is
        // still reported as consumed.
        try {
            float scale = zoomable.getScale();
            float x = e.getX();
            float y = e.getY();

            // 在 最小 -> 中等 -> 最大 -> 最小 之间循环缩放
            if (scale < zoomable.getMediumScale()) {
                // Example with medium 2 and maximum 3: scale 1 goes to 2, scale 2 goes to 3, and
                // scale 3 or above goes back to the minimum.
                zoomable.setScale(zoomable.getMediumScale(), x, y, true);
            } else if (scale >= zoomable.getMediumScale() && scale < zoomable.getMaximumScale()) {
                zoomable.setScale(zoomable.getMaximumScale(), x, y, true);
            } else {
                zoomable.setScale(zoomable.getMinimumScale(), x, y, true);
            }
        } catch (ArrayIndexOutOfBoundsException ignore) {
        }
        // consume the event
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        // Events inside the double tap are left unhandled; onDoubleTap does the zoom.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (zoomable == null) {
            return false;
        }
        // should not consume the event

        zoomable.performSingleTap();
        zoomable.notifySingleTapListener();
        zoomable.notifyViewTapListener();

        // Returning false leaves the single tap unconsumed after the image and its listeners are
        // notified.
        return false;
    }
}
