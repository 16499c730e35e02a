/*
 * Lists the scale levels and tap actions that double-tap zooming needs, so any view supplying them
 * can be zoomed.
 */
package cn.velverio.component.widget.image;

/**
 * 可缩放的图片, as driven by DoubleTapZoomListener.
 */
public interface ZoomableImage {
    float getScale();

    float getMinimumScale();

    float getMediumScale();

    float getMaximumScale();

    void setScale(float scale, float focusX, float focusY, boolean animate);

    void performSingleTap();

    void notifySingleTapListener();

    void notifyViewTapListener();
}
