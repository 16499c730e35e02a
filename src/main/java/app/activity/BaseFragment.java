/*
 * Lets a fragment be opened in whichever activity it is routed to. A static route table maps
 * fragment classes, and through inheritance their subclasses, to activity classes. When a start
 * targets a fragment routed to a different activity, the intent is redirected there with the
 * fragment's name in BaseActivity.FRAGMENT_CLASS_EXTRA. Results for cross-activity fragment starts
 * are tagged by setting bit 15 (0x8000) of the request code and untagged in onActivityResult, so
 * plain request codes must keep that bit clear. It also keeps one reusable, non-cancelable loading
 * dialog, shown and hidden on the UI thread.
 */
package app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.velverio.component.log.FtLog;

import java.util.HashMap;

/**
 * 基础 {@link Fragment} 类，本类管理了所有 Fragment 关联到 Activity 的
 * 启动和返回值。一般应用工程应该让所有 Fragment 都继承自本类。<br>
 * <p>
 * 子类需要在初始化时调用 {@link BaseFragment#registerRoute(Class, Class)}
 * 方法来映射 Fragment 与 Activity，这样在 Fragment 启动另一个 Fragment
 * 时会自动依据注册的映射信息将其启动到相应的 Activity 上。
 *
 * @see BaseHostFragment
 */
public class BaseFragment extends BaseHostFragment {

    /**
     * A {@link FragmentRouteTable} which contains routes from Fragment
     * class to related Activity class.
     */
    private static final FragmentRouteTable routeTable = new FragmentRouteTable(true);

    /**
     * The one loading dialog of this page, built on first use.
     */
    private ProgressDialog loadingDialog;

    /**
     * Register a {@link FragmentRouteTable route} from Fragment class to
     * related Activity class. You should call this in {@link Class}
     * static block of sub class which need this feature.
     */
    protected static void registerRoute(Class routeFrom, Class routeTo) {
        // A null routeTo is stored as noRouteMarker, and lookups for that class then return null.
        routeTable.addRoute(routeFrom, routeTo);
    }

    /**
     * Only -1 and 0 to 0x7FFF pass. The mask covers bit 15 and every higher bit, sign bit
     * included, so both 0x8000 and -2 throw.
     */
    private static void checkRequestCode(int requestCode) {
        if (requestCode != -1 && (requestCode & 0xFFFF8000) != 0) {
            throw new IllegalArgumentException("Can only use lower15 bits for requestCode");
        }
    }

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
     * Lookup related Activity class of given Fragment class with
     * {@link FragmentRouteTable#getRoute(Class) route table}.
     */
    protected static Class lookupRoute(Class clazz) {
        return routeTable.getRoute(clazz);
    }

    /**
     * Example: requestCode 5 is sent as 0x8005 (32773); onActivityResult sees bit 15 and hands 5
     * to onFragmentResult.
     */
    private void startActivityForResultInternal(Intent intent, int requestCode) {
        checkRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode ^ 0x8000);
    }

    /**
     * The fragment must be attached. The routing mirrors BaseActivity.showFragmentFromIntent but
     * compares against the host activity's class.
     */
    @Override
    protected final void performStartFragment(Intent intent, boolean replaceTop) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        String className = getTargetClassName(intent);
        Class<?> clazz = loadFragmentClass(className);
        Class<?> activityClass = (clazz != null) ? lookupRoute(clazz) : null;

        if (activityClass == null || activityClass == activity.getClass()) {
            super.performStartFragment(intent, replaceTop);
        } else {
            intent.setClass(activity, activityClass);
            intent.putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, className);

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
    }

    @Override
    protected final void performStartFragmentForResult(Intent intent, int requestCode) {
        // The code is checked before anything else, so an out-of-range code throws even when the
        // start stays in the same activity.
        checkRequestCode(requestCode);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        String className = getTargetClassName(intent);
        Class<?> clazz = loadFragmentClass(className);
        Class<?> activityClass = (clazz != null) ? lookupRoute(clazz) : null;

        // Only the cross-activity branch tags the code, and this path does not read the two
        // launch-flag extras.
        if (activityClass == null || activityClass == activity.getClass()) {
            super.performStartFragmentForResult(intent, requestCode);
        } else {
            intent.setClass(getActivity(), activityClass);
            intent.putExtra(BaseActivity.FRAGMENT_CLASS_EXTRA, className);

            startActivityForResultInternal(intent, requestCode);
        }
    }

    private static String getTargetClassName(Intent intent) {
        ComponentName componentName = (intent != null) ? intent.getComponent() : null;
        return (componentName != null) ? componentName.getClassName() : null;
    }

    protected void onPreCreateView() {
    }

    protected void onPreDestroyView() {
    }

    /**
     * Bit 15 separates codes sent by startActivityForResultInternal from plain ones, which the
     * public startActivityForResult keeps below 0x8000.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode & 0x8000) != 0) {
            onFragmentResult(requestCode ^ 0x8000, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * onPreCreateView runs before the superclass builds the view, and onPreDestroyView runs before
     * the view is torn down.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onPreCreateView();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        onPreDestroyView();
        super.onDestroyView();
    }

    /**
     * Uses the manager this fragment belongs to, and commits are added to the back stack unless
     * that was disallowed.
     */
    @Override
    public final FragmentTransaction beginTransaction() {
        return DeferredTransaction.wrap(getFragmentManager());
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        checkRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Goes through the activity only when the runnable is non-null, the fragment has an activity,
     * is not detached and isHostActive is true. Otherwise the four tests are logged in that order
     * and the runnable is handed to post.
     */
    public void runOnUiThreadSafely(Runnable runnable) {
        if (runnable != null && getActivity() != null && !isDetached() && isHostActive()) {
            getActivity().runOnUiThread(runnable);
        } else {
            FtLog.i("BaseFragment", "runOnUiThread(), " + (runnable != null) + ", " + (getActivity() != null) + ", " + (!isDetached()) + ", " + (isHostActive()));
            post(runnable);
        }
    }

    public void showLoadingDialog() {
        showLoading(0);
    }

    /**
     * May be called from any thread; the dialog is shown on the UI thread. A message id of 0 shows
     * no text.
     */
    public void showLoading(final int msgRes) {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, which may be later than the call, because by
                // then the activity may be gone or finishing.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing()) return;
                // The dialog is built once per fragment and reused. A message id of 0 sets a null
                // message, so text from an earlier call is cleared.
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(activity);
                    loadingDialog.setCancelable(false);
                }
                loadingDialog.setMessage(msgRes != 0 ? getText(msgRes) : null);
                loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                // dismiss keeps the instance, so the next showLoading reuses it; if no dialog has
                // been built yet, nothing happens.
                if (loadingDialog != null) loadingDialog.dismiss();
            }
        });
    }

    /**
     * Called when a background job has finished; it closes the loading dialog.
     */
    public void refreshUi() {
        hideLoading();
    }

    /**
     * 该类持有从 Fragment 类到 Activity 类的路由表映射，
     * 并通过 {@link BaseFragment#registerRoute(Class, Class)}
     * 进行注册后在启动 Fragment 到 Activity 时由系统查询路由进行映射。
     */
    private static final class FragmentRouteTable {

        /**
         * Stored for classes known to have no route, so a null from the map always means the class
         * was never registered or looked up.
         */
        private final static Class noRouteMarker = Object.class;
        private final HashMap routes = new HashMap();
        private final boolean searchSuperclasses;

        public FragmentRouteTable(boolean searchSuperclasses) {
            this.searchSuperclasses = searchSuperclasses;
        }

        /**
         * Starts at the direct superclass, since getRoute has already checked the class itself,
         * and stops at Fragment. The class must extend Fragment, or the walk passes Object and
         * fails. Example: for C extends B extends BaseFragment, with B routed to X, this returns
         * X.
         */
        private Class findSuperclassRoute(Class clazz) {
            while (!Fragment.class.equals(clazz = clazz.getSuperclass())) {
                Class routeTo = (Class) routes.get(clazz);
                // A superclass marked as having no route gives none to its subclasses either.
                if (routeTo != null) return (routeTo != noRouteMarker) ? routeTo : null;
            }
            return null;
        }

        /**
         * Each miss is cached, either as the found route or as noRouteMarker. So a route
         * registered later for a superclass does not reach a class already looked up, while
         * registering the class itself overwrites its entry.
         */
        public Class getRoute(Class routeFrom) {
            Class routeTo = (Class) routes.get(routeFrom);
            if (routeTo == null && searchSuperclasses) {
                if ((routeTo = findSuperclassRoute(routeFrom)) != null)
                    routes.put(routeFrom, routeTo);
                else
                    routes.put(routeFrom, noRouteMarker);
            } else {
                // Covers hits, and also misses when superclass search is off, which stay null.
                if (routeTo == noRouteMarker) routeTo = null;
            }
            return routeTo;
        }

        public void addRoute(Class routeFrom, Class routeTo) {
            routes.put(routeFrom, (routeTo != null) ? routeTo : noRouteMarker);
        }
    }
}
