/*
 * Shows fragment pages in the activity's content frame and passes key, touch, back, window-focus
 * and menu events to listeners held by a CallbackDispatcher. Pages are named by an explicit
 * Intent: the component's class name picks the fragment class and the extras become its arguments.
 * showFragmentFromIntent either replaces the content frame or lays the new page over it on the
 * back stack. Each input callback asks the dispatcher first and falls back to the FragmentActivity
 * handling only when no listener claims the event. The listener methods and getHostState all go
 * through the dispatcher, which exists only once onCreate has run.
 */
package app.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Subclasses supply beginTransaction, which every page switch in showFragmentFromIntent uses.
 */
public abstract class BaseHostActivity extends FragmentActivity implements HostCallbacks {

    private Handler handler;

    private boolean resumed;

    /**
     * Null until onCreate creates it. Each delegating method below dereferences it, so none of
     * them may run before onCreate.
     */
    private CallbackDispatcher callbacks;

    protected BaseHostActivity() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null for a null intent or one without an explicit component. For new Intent(this,
     * X.class) the result is X's fully qualified name, which Fragment.instantiate loads.
     */
    private static String getTargetClassName(Intent intent) {
        ComponentName name = (intent != null ? intent.getComponent() : null);
        if (name == null) return null;
        return name.getClassName();
    }

    /**
     * Called once per showFragmentFromIntent call, and that call commits the returned transaction.
     */
    public abstract FragmentTransaction beginTransaction();

    @Override
    public void removeWindowFocusListener(WindowFocusListener listener) {
        callbacks.removeWindowFocusListener(listener);
    }

    @Override
    public void addBackPressListener(BackPressListener listener) {
        callbacks.addBackPressListener(listener);
    }

    public HostState getHostState() {
        return callbacks.getHostState();
    }

    @Override
    public void addWindowFocusListener(WindowFocusListener listener) {
        callbacks.addWindowFocusListener(listener);
    }

    /**
     * Puts the fragment named by the intent's component into android.R.id.content. Throws
     * IllegalStateException when getSupportFragmentManager() returns null or when no class name
     * is given.
     */
    protected void showFragmentFromIntent(Intent intent, boolean reset) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to FragmentManager");
        }

        String fragment = getTargetClassName(intent);
        if (TextUtils.isEmpty(fragment)) {
            throw new IllegalStateException("No fragment specified");
        }

        // An empty extras Bundle becomes null, so the new fragment gets no arguments at all rather
        // than an empty Bundle.
        Bundle arguments = intent.getExtras();
        if (arguments != null && arguments.isEmpty()) arguments = null;
        // Overlay applies only when reset is false and either the content-frame lookup finds a
        // fragment or getBackStackEntryCount() is above zero.
        boolean overlay = !reset && (fm.findFragmentById(android.R.id.content) != null || fm.getBackStackEntryCount() > 0);

        // Example: with reset false and a page already in the content frame, overlay is true and
        // the new page goes on the back stack. With reset true, it replaces the frame even when
        // the back stack holds entries.
        final FragmentTransaction transaction = beginTransaction();
        if (overlay) {
            // fragment is already loaded
            Fragment retainedFragment = new Fragment();
            // The hidden placeholder replaces whatever sits in the content frame, and the new page
            // is added above it. Because the whole transaction is on the back stack, popping it
            // restores the previous content.
            transaction.replace(android.R.id.content, retainedFragment);
            transaction.hide(retainedFragment);
            transaction.add(android.R.id.content, Fragment.instantiate(this, fragment, arguments));
            transaction.addToBackStack(null);
            // commitAllowingStateLoss commits even after the activity has saved its state, at the
            // cost that such a change may be lost if the activity is recreated.
            transaction.commitAllowingStateLoss();
        } else {
            // No back-stack entry is recorded here, so a later pop cannot bring back the fragment
            // that was replaced.
            transaction.replace(android.R.id.content, Fragment.instantiate(this, fragment, arguments));
            transaction.disallowAddToBackStack();
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public HostCallbacks.ActionBarController getActionBarController() {
        return callbacks.getActionBarController();
    }

    /**
     * Does nothing before onCreate, when there is no dispatcher yet. The controller set here is
     * what getHostState returns, and onDestroy releases it.
     */
    protected void setHostController(InflatedViewHolder controller) {
        if (callbacks != null) {
            callbacks.setController(controller);
        }
    }

    public void startFragment(Class target, Bundle arguments) {
        startFragmentInHost(target, arguments, false);
    }

    /**
     * Only non-empty arguments are copied into the Intent, matching the empty-to-null rule in
     * showFragmentFromIntent.
     */
    public void startFragmentInHost(Class target, Bundle arguments, boolean reset) {
        Intent intent = new Intent(this, target);
        if (arguments != null && !arguments.isEmpty()) {
            intent.putExtras(arguments);
        }

        showFragmentFromIntent(intent, reset);
    }

    @Override
    public void addTouchListener(TouchListener listener) {
        callbacks.addTouchListener(listener);
    }

    @Override
    public void removeMenuListener(MenuListener listener) {
        callbacks.removeMenuListener(listener);
    }

    @Override
    public void removeBackPressListener(BackPressListener listener) {
        callbacks.removeBackPressListener(listener);
    }

    @Override
    public void removeKeyCallback(KeyEvent.Callback callback) {
        callbacks.removeKeyCallback(callback);
    }

    @Override
    public void removeTouchListener(TouchListener listener) {
        callbacks.removeTouchListener(listener);
    }

    @Override
    public void addKeyCallback(KeyEvent.Callback callback) {
        callbacks.addKeyCallback(callback);
    }

    @Override
    public void addMenuListener(MenuListener listener) {
        callbacks.addMenuListener(listener);
    }

    /**
     * Each registered menu listener receives the closed menu through prepareMenu.
     */
    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        callbacks.dispatchPrepareMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dispatcher is created before super.onCreate, so it is already set while
        // super.onCreate restores fragments.
        callbacks = new CallbackDispatcher(this);

        super.onCreate(savedInstanceState);
        // Fetches the platform action bar for the delegate. This runs even on a first launch, when
        // savedInstanceState is null.
        callbacks.restoreState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. It releases the action-bar delegate and the controller, if
        // one was set.
        callbacks.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key callbacks are asked in registration order, and the first that returns true ends the
        // dispatch. Only when none does does the default handling run.
        if (callbacks.dispatchKeyEvent(KeyEvent.ACTION_DOWN, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // 3 selects the long-press dispatch
        if (callbacks.dispatchKeyEvent(3, keyCode, event)) {
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (callbacks.dispatchKeyEvent(KeyEvent.ACTION_MULTIPLE, keyCode, event)) {
            return true;
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (callbacks.dispatchKeyEvent(KeyEvent.ACTION_UP, keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Back-press listeners get the first chance. Otherwise the framework's up navigation runs, and
     * if it does not navigate the activity finishes. Every path returns true.
     */
    @Override
    public boolean onNavigateUp() {
        if (callbacks.dispatchBackPressed()) return true;
        if (!super.onNavigateUp()) {
            finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * The first touch listener returning true consumes the event, and the default handling is
     * skipped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callbacks.dispatchTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Every focus listener hears the change after the framework has handled it.
        callbacks.dispatchWindowFocusChanged(hasFocus);
    }

}
