package cn.velverio.core.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 始终禁用越界滚动效果的ScrollView
 */
public class DispatchActionMoveScrollView extends ScrollView {

    public DispatchActionMoveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(9)
    @Override
    public void setOverScrollMode(int overScrollMode) {
        // The requested mode is ignored, so neither XML nor code can turn on over-scroll effects.
        super.setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
