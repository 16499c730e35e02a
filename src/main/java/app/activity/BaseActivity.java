/*
 * Hosts app fragments in an activity and forwards each lifecycle event to the BaseApplication. On
 * creation it picks a first fragment and places it in the content view without a back-stack entry.
 * That fragment comes either from getInitialFragmentClass or from the class name that another
 * activity put in FRAGMENT_CLASS_EXTRA. When asked to show a fragment routed to a different
 * activity, it rewrites the intent for that activity and starts it, so the new activity's onCreate
 * builds the fragment. Every created activity stays in AppActivityStack until it is destroyed.
 */
package app.activity;

import android.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewConfiguration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.res.Drawables;
import app.util2.ActionBarUtils;

import cn.velverio.component.log.FtLog;

import java.lang.reflect.Field;

public abstract class BaseActivity extends BaseHostActivity {

    /**
     * Key under which a routed fragment's class name travels to the target activity. It is written
     * by showFragmentFromIntent and by BaseFragment, and read by createFragmentFromIntent.
     */
    public static final String FRAGMENT_CLASS_EXTRA = BaseActivity.class.getName() + "_fragment";

    /**
     * A null intent, or one with no explicit component, gives null, and loadFragmentClass then
     * gives null too.
     */
    private static String getTargetClassName(Intent intent) {
        ComponentName componentName = (intent != null) ? intent.getComponent() : null;
        return (componentName != null) ? componentName.getClassName() : null;
    }

    /**
     * Any failure is swallowed and gives null: a null name, an unknown class or a failing static
     * initializer. A class that is not a BaseFragment subclass also gives null.
     */
    private static Class loadFragmentClass(String className) {
        try {
            Class<?> clazz = Class.forName(className);
            if (BaseFragment.class.isAssignableFrom(clazz)) {
                return clazz;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Uses reflection to set ViewConfiguration's permanent-menu-key flag to false, so the action
     * bar treats the device as having no hardware menu key. From Android Q on, the field is left
     * alone and only a log line is written. Reflection errors are logged, not thrown.
     */
    private void forceShowOverflowMenu() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            FtLog.i("BaseActivity", "forceShowActionBarOverflowMenu -> Android Q can not change this field");
            return;
        }

        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (null != menuKeyField) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            FtLog.e("BaseActivity", ex.getMessage());
        }
    }

    /**
     * Every transaction begun here goes through DeferredTransaction, which adds itself to the back
     * stack on commit unless that was disallowed or already done.
     */
    @Override
    public final FragmentTransaction beginTransaction() {
        return DeferredTransaction.wrap(getSupportFragmentManager());
    }

    /**
     * Example: a component naming FooFragment that is routed to OtherActivity turns the intent
     * into one for OtherActivity, carrying FooFragment's name. With no route, or a route to this
     * same class, the superclass handles the intent unchanged.
     */
    @Override
    protected final void showFragmentFromIntent(Intent intent, boolean replaceTop) {
        String className = getTargetClassName(intent);
        Class<?> clazz = loadFragmentClass(className);
        Class<?> activityClass = (clazz != null) ? BaseFragment.lookupRoute(clazz) : null;

        if (activityClass == null || activityClass == getClass()) {
            super.showFragmentFromIntent(intent, replaceTop);

            return;
        }

        intent.setClass(this, activityClass);
        intent.putExtra(FRAGMENT_CLASS_EXTRA, className);

        // The boolean extras INTENT_PARAM_ACTIVITY_NO_ANIMATION and
        // INTENT_PARAM_ACTIVITY_SINGLE_TOP become launch flags; both default to false.
        if (null != intent.getExtras()) {
            if (intent.getExtras().getBoolean("INTENT_PARAM_ACTIVITY_NO_ANIMATION", false)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }

            if (intent.getExtras().getBoolean("INTENT_PARAM_ACTIVITY_SINGLE_TOP", false)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }

        startActivity(intent);
    }

    /**
     * Hook for subclasses; a non-null class returned here wins over the fragment named in the
     * intent.
     */
    protected Class getInitialFragmentClass() {
        return null;
    }

    /**
     * The fragment is built with no arguments; onCreate sets the intent extras on it afterwards,
     * and those extras include FRAGMENT_CLASS_EXTRA itself.
     */
    protected final Fragment createFragmentFromIntent() {
        Intent intent = getIntent();
        String className = (intent != null) ? intent.getStringExtra(FRAGMENT_CLASS_EXTRA) : null;
        return (className != null) ? Fragment.instantiate(this, className, null) : null;
    }

    /**
     * Here and in every other lifecycle override, the application must be a BaseApplication, or
     * the cast throws ClassCastException.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((BaseApplication) this.getApplication()).dispatchActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseApplication) this.getApplication()).dispatchCreate(this, savedInstanceState);

        forceShowOverflowMenu();

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            // Every activity with an action bar gets the same up indicator,
            // Drawables.actionBarDrawable.
            Drawable up = getResources().getDrawable(Drawables.actionBarDrawable);

            ActionBarUtils.setUpIndicator(actionBar, up);
        }

        // Allow a subclass to specify the initial fragment to start with.
        // By default, the fragment will be passed by the intent
        FragmentManager fsMgr = getSupportFragmentManager();
        // The first fragment is not on the back stack, so a restore is told by the content view.
        Fragment restored = fsMgr.findFragmentById(android.R.id.content);

        // The first fragment is built on a fresh start, or on a restore that brought back no
        // fragment. The intent extras become the fragment's arguments.
        if (savedInstanceState == null || restored == null) {
            Bundle extras = null;
            Intent intent = getIntent();

            if (intent != null) {
                extras = intent.getExtras();
            }

            Class clazz = getInitialFragmentClass();

            if (clazz != null) {
                startFragment(clazz, extras);
            } else {
                Fragment fragment = createFragmentFromIntent();

                if (fragment != null) {
                    fragment.setArguments(extras);
                    // disallowAddToBackStack makes DeferredTransaction skip its automatic
                    // back-stack step on commit, so this first fragment stays off the back stack.
                    beginTransaction().disallowAddToBackStack().replace(android.R.id.content, fragment).commit();
                }
            }
        }

        // The activity stays in AppActivityStack from here until onDestroy removes it; onResume
        // also marks it as the current one.
        AppActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppActivityStack.getInstance().removeActivity(this);
        ((BaseApplication) this.getApplication()).dispatchDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((BaseApplication) this.getApplication()).dispatchPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((BaseApplication) this.getApplication()).dispatchResume(this);

        AppActivityStack.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((BaseApplication) this.getApplication()).dispatchSaveInstanceState(this, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((BaseApplication) this.getApplication()).dispatchStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ((BaseApplication) this.getApplication()).dispatchStop(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        ((BaseApplication) this.getApplication()).dispatchUserInteraction(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ((BaseApplication) this.getApplication()).dispatchUserLeaveHint(this);
    }
}
