/*
 * Lets a single listener intercept touches before the layout dispatches them. ACTION_DOWN goes to
 * onDown and every other action goes to onInterceptTouch. A true return consumes the event before
 * any child sees it. Exceptions thrown during normal dispatch are swallowed, and the event then
 * counts as consumed.
 */
package cn.velverio.component.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout扩展类
 * 可以直接拦截点击或触摸事件
 */
public final class RelativeLayoutEx extends RelativeLayout {
    public RelativeLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is compared unmasked, so pointer-down events from extra fingers take the
        // onInterceptTouch branch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchListener != null && touchListener.onDown(ev)) return true;
        } else {
            if (touchListener != null && touchListener.onInterceptTouch(ev)) return true;
        }
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            // 忽略事件分发中的异常，视为已消费
            return true;
        }
    }

    /**
     * Replaces any earlier listener; passing null turns interception off.
     */
    public void setOnDownListener(TouchListener listener) {
        touchListener = listener;
    }

    private TouchListener touchListener;

    public interface TouchListener {
        /**
         * 拦截MotionEvent.ACTION_DOWN之外的触屏事件
         */
        boolean onInterceptTouch(MotionEvent event);

        /**
         * 拦截MotionEvent.ACTION_DOWN事件
         */
        boolean onDown(MotionEvent event);
    }
}
