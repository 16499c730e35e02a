/*
 * Tracks the app's activities in a stack held by one shared instance from getInstance. addActivity
 * pushes an activity and removeActivity drops it from any position. finishAll pops activities
 * last-in first-out and finishes each one. currentActivity is set on its own and is cleared when
 * that activity is removed.
 */
package app.activity;

import R.LazySingleton;

import java.util.Stack;

/**
 * APP内Activity的管理，退出的时候，后进先出。
 */
public final class AppActivityStack {
    private static final LazySingleton instanceHolder = new LazySingleton() {
        @Override
        protected Object create(Object ignore) {
            return new AppActivityStack();
        }
    };

    public static AppActivityStack getInstance() {
        return (AppActivityStack) instanceHolder.get(null);
    }

    public void finishAll() {
        while (!activities.empty()) {
            BaseActivity activity = (BaseActivity) activities.pop();
            if (null != activity) {
                activity.finish();
            }
        }
    }

    public void removeActivity(BaseActivity act) {
        activities.remove(act);
        // The check compares references, so only the very same activity object clears
        // currentActivity.
        if (currentActivity == act) {
            currentActivity = null;
        }
    }

    public void addActivity(BaseActivity act) {
        activities.add(act);
    }

    public void setCurrentActivity(BaseActivity act) {
        currentActivity = act;
    }

    private BaseActivity currentActivity;
    private Stack activities = new Stack();

    private AppActivityStack() {
    }
}
