/*
 * Contract between a host activity and the pages it shows. Pages register for key, window-focus,
 * touch, menu and back events through the add and remove pairs, and reach the action bar through
 * ActionBarController. CallbackDispatcher and BaseHostActivity implement it, and BaseHostFragment
 * receives events through the listener interfaces.
 */
package app.activity;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

public interface HostCallbacks {

    /**
     * Has no methods; it serves as the return type of getHostState.
     */
    public interface HostState {
    }

    public interface ActionBarController {

        public void setVisible(boolean visible);
        public void setCustomView(View customView);
    }

    public interface WindowFocusListener {

        public void onWindowFocusChanged(boolean hasFocus);
    }

    public interface TouchListener {

        /**
         * Returns true to consume the event and stop the dispatch.
         */
        boolean handleTouch(MotionEvent event);
    }

    public interface BackPressListener {

        /**
         * Returns true when the back press was handled, which stops later listeners and the
         * default handling.
         */
        boolean handleBackPressed();
    }

    public interface MenuListener {

        public void prepareMenu(Menu menu);
    }

    // KeyEvent callback
    public void addKeyCallback(KeyEvent.Callback callback);
    public void removeKeyCallback(KeyEvent.Callback callback);
    
    // Window Focus callback
    public void addWindowFocusListener(WindowFocusListener listener);
    public void removeWindowFocusListener(WindowFocusListener listener);
    
    // Touch callback
    public void addTouchListener(TouchListener listener);
    public void removeTouchListener(TouchListener listener);
    
    // Menu callback
    public void addMenuListener(MenuListener listener);
    public void removeMenuListener(MenuListener listener);
    
    // BackPressed callback
    public void addBackPressListener(BackPressListener listener);
    public void removeBackPressListener(BackPressListener listener);

    public ActionBarController getActionBarController();

}
