/*
 * ScrollView that always uses OVER_SCROLL_NEVER, whatever mode is requested.
 */
package cn.velverio.core.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 始终禁用越界滚动效果的ScrollView
 */
public class DispatchActionMoveScrollView extends ScrollView {

    public DispatchActionMoveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void setOverScrollMode(int overScrollMode) {
        // The argument is ignored, so no caller can turn over-scrolling back on through this
        // method.
        super.setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
