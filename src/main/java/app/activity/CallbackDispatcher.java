/*
 * Keeps the host's listener lists and hands each incoming event to them. Registration ignores null
 * and duplicate listeners. Dispatch walks a list in registration order: for key, touch and back
 * events it stops at the first listener returning true, while focus and menu events reach every
 * listener. The nested ActionBarDelegate gets the activity's platform action bar in restoreState
 * and applies custom-view and visibility requests to it. destroy releases the delegate and the
 * host-state controller.
 */
package app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public final class CallbackDispatcher implements HostCallbacks {

    private final Activity activity;
    private InflatedViewHolder controller;

    /**
     * Order of addition is the order of dispatch. A list must not change while a dispatch loop
     * walks it, since ArrayList's iterator then throws ConcurrentModificationException.
     */
    private final ArrayList windowFocusListeners;
    private final ArrayList touchListeners;
    private final ArrayList keyCallbacks;
    private final ArrayList backPressListeners;
    private final ArrayList menuListeners;

    private final ActionBarDelegate actionBarDelegate;

    public CallbackDispatcher(Activity activity) {
        this.windowFocusListeners = new ArrayList();
        this.touchListeners = new ArrayList();
        this.keyCallbacks = new ArrayList();
        this.backPressListeners = new ArrayList();
        this.menuListeners = new ArrayList();
        this.activity = activity;
        this.actionBarDelegate = new ActionBarDelegate(activity);
    }

    /**
     * The first callback that returns true ends the loop and makes the dispatch return true; an
     * empty list returns false. The other key loops follow the same rule.
     */
    private boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        for (Iterator iterator = keyCallbacks.iterator(); iterator.hasNext(); ) {
            KeyEvent.Callback callback = (KeyEvent.Callback) iterator.next();
            if (callback.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    private boolean dispatchKeyLongPress(int keyCode, KeyEvent event) {
        for (Iterator iterator = keyCallbacks.iterator(); iterator.hasNext(); ) {
            KeyEvent.Callback callback = (KeyEvent.Callback) iterator.next();
            if (callback.onKeyLongPress(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    private boolean dispatchKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        for (Iterator iterator = keyCallbacks.iterator(); iterator.hasNext(); ) {
            KeyEvent.Callback callback = (KeyEvent.Callback) iterator.next();
            if (callback.onKeyMultiple(keyCode, repeatCount, event)) {
                return true;
            }
        }
        return false;
    }

    private boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        for (Iterator iterator = keyCallbacks.iterator(); iterator.hasNext(); ) {
            KeyEvent.Callback callback = (KeyEvent.Callback) iterator.next();
            if (callback.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        return false;
    }

    /**
     * No early exit: every listener sees the menu.
     */
    final void dispatchPrepareMenu(Menu menu) {
        for (Iterator iterator = menuListeners.iterator(); iterator.hasNext(); ) {
            MenuListener menuListener = (MenuListener) iterator.next();
            menuListener.prepareMenu(menu);
        }
    }

    final void restoreState(Bundle savedInstanceState) {
        ActionBarDelegate bar = actionBarDelegate;
        // The delegate ignores the Bundle; this call only fetches the action bar.
        if (bar != null) bar.restoreState(savedInstanceState);
    }

    @Override
    public void removeWindowFocusListener(WindowFocusListener listener) {
        if (listener != null) {
            // Removes the first equal element, and does nothing when the listener is absent. The
            // other remove methods behave the same way.
            windowFocusListeners.remove(listener);
        }
    }

    @Override
    public void addBackPressListener(BackPressListener listener) {
        // contains compares with equals, so a listener already present is not added a second time.
        if (listener != null && !backPressListeners.contains(listener)) {
            backPressListeners.add(listener);
        }
    }

    // event: 0 down, 1 up, 2 multiple, 3 long press
    final boolean dispatchKeyEvent(int event, int keyCode, KeyEvent keyEvent) {
        switch(event) {

            default:
                // Any other event code returns false, so the activity falls back to its default
                // handling.
                return false;

            case KeyEvent.ACTION_DOWN:
                return dispatchKeyDown(keyCode, keyEvent);

            case KeyEvent.ACTION_UP:
                return dispatchKeyUp(keyCode, keyEvent);

            case KeyEvent.ACTION_MULTIPLE:
                // The repeat count is read from the event itself, not passed in by the caller.
                return dispatchKeyMultiple(keyCode, keyEvent.getRepeatCount(), keyEvent);

            case 3:
                return dispatchKeyLongPress(keyCode, keyEvent);

        }
    }

    @Override
    public void addWindowFocusListener(WindowFocusListener listener) {
        if (listener != null && !windowFocusListeners.contains(listener)) {
            windowFocusListeners.add(listener);
        }
    }

    @Override
    public ActionBarController getActionBarController() {
        // The same delegate is returned every time, so every page shares its recorded visibility.
        return actionBarDelegate;
    }

    final boolean dispatchBackPressed() {
        for (Iterator iterator = backPressListeners.iterator(); iterator.hasNext(); ) {
            BackPressListener backPressListener = (BackPressListener) iterator.next();
            if (backPressListener.handleBackPressed()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void addTouchListener(TouchListener listener) {
        if (listener != null && !touchListeners.contains(listener)) {
            touchListeners.add(listener);
        }
    }

    final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        for (Iterator iterator = touchListeners.iterator(); iterator.hasNext(); ) {
            TouchListener touchListener = (TouchListener) iterator.next();
            if (touchListener.handleTouch(motionEvent)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void removeMenuListener(MenuListener listener) {
        if (listener != null) {
            menuListeners.remove(listener);
        }
    }

    @Override
    public void removeBackPressListener(BackPressListener listener) {
        if (listener != null) {
            backPressListeners.remove(listener);
        }
    }

    final void dispatchWindowFocusChanged(boolean hasFocus) {
        for (Iterator iterator = windowFocusListeners.iterator(); iterator.hasNext(); ) {
            WindowFocusListener windowFocusListener = (WindowFocusListener) iterator.next();
            windowFocusListener.onWindowFocusChanged(hasFocus);
        }
    }

    public HostCallbacks.HostState getHostState() {
        // Null until setController is called.
        return controller;
    }

    @Override
    public void removeKeyCallback(KeyEvent.Callback callback) {
        if (callback != null) {
            keyCallbacks.remove(callback);
        }
    }
    
    public void destroy() {
        // After release the delegate has no action bar, so later setVisible and setCustomView
        // calls do nothing.
        this.actionBarDelegate.release();
        if (controller != null) controller.release();
    }

    @Override
    public void removeTouchListener(TouchListener listener) {
        if (listener != null) {
            touchListeners.remove(listener);
        }
    }

    @Override
    public void addKeyCallback(KeyEvent.Callback callback) {
        if (callback != null && !keyCallbacks.contains(callback)) {
            keyCallbacks.add(callback);
        }
    }

    protected void setController(InflatedViewHolder controller) {
        this.controller = controller;
    }

    @Override
    public void addMenuListener(MenuListener listener) {
        if (listener != null && !menuListeners.contains(listener)) {
            menuListeners.add(listener);
        }
    }

    /**
     * Nested ActionBarDelegate: it reaches the action bar only after restoreState has fetched it,
     * and until then it ignores every request.
     */
    private static class ActionBarDelegate implements HostCallbacks.ActionBarController {

        /**
         * Starts true, so a first setVisible(true) does nothing.
         */
        private boolean visible = true;
        private View customView;
        private ActionBar actionBar;
        private Activity activity;

        public ActionBarDelegate(Activity hostActivity) {
            activity = hostActivity;
        }

        public void setCustomView(View view) {
            // Needs both a bar and a view. A null view leaves the current custom view in place.
            if (actionBar != null && view != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowCustomEnabled(true);
                // The mask limits this call to the custom-view bit, leaving the other options as
                // the calls above set them.
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

                ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                // The view fills the whole bar.
                actionBar.setCustomView(view, params);
                customView = view;
            }
        }

        protected void restoreState(Bundle savedInstanceState) {
            // getActivity().getActionBar() is null when the activity has no platform action bar,
            // and then every request is ignored.
            actionBar = activity.getActionBar();
            customView = null;
        }

        public void release() {
            customView = null;
            actionBar = null;
            activity = null;
        }

        public void setVisible(boolean visible) {
            // Only a change calls show or hide. Repeated calls with the same value do nothing. The
            // value is recorded only when the bar applies it.
            if (this.visible != visible) {
                // Example: visible is true and the bar is still null; setVisible(false) records
                // nothing. A later setVisible(false) after the bar exists still hides it.
                if (actionBar != null) {
                    this.visible = visible;
                    if (visible) {
                        actionBar.show();
                    } else {
                        actionBar.hide();
                    }
                }
            }
        }
    }
}
