/*
 * A page fragment hosted in the activity's content frame. While it is actually shown (resumed,
 * added, not hidden, with a visible view and a true user-visible hint), it registers itself with
 * the host's HostCallbacks for touch, key, back, focus and menu events and installs its own title
 * bar as the action bar's custom view. It unregisters as soon as any of those conditions fails.
 * New pages are opened by hiding or detaching this one and adding the new page to the content
 * frame. A page opened for a result writes its result into its opener's fields, and the opener
 * receives onFragmentResult after the child has gone back. Opener, request code, pending flag,
 * view state and title fields travel through the saved-instance Bundle.
 */
package app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.velverio.component.log.FtLog;

import app.util2.KeyboardUtils;

import resources.R;

public class BaseHostFragment extends Fragment implements KeyEvent.Callback, 
        HostCallbacks.TouchListener, HostCallbacks.BackPressListener, HostCallbacks.WindowFocusListener, HostCallbacks.MenuListener {

    /**
     * The keys carry the class name as a prefix so they stay distinct from other keys in the same
     * saved-state Bundle.
     */
    private static final String targetKey = BaseHostFragment.class.getName() + ":target";
    private static final String primaryKey = BaseHostFragment.class.getName() + ":primary";
    private static final String resultPendingKey = BaseHostFragment.class.getName() + ":result_pending";
    private static final String requestCodeKey = BaseHostFragment.class.getName() + ":request_code";
    private static final String viewStateKey = BaseHostFragment.class.getName() + ":view_state";

    private static final String navigateVisibleKey = BaseHostFragment.class.getName() + ":navigate_visible";
    private static final String titleKey = BaseHostFragment.class.getName() + ":title";
    private static final String subTitleKey = BaseHostFragment.class.getName() + ":sub_title";
    private static final String iconKey = BaseHostFragment.class.getName() + ":icon";
    private static final String navigateUpKey = BaseHostFragment.class.getName() + ":navigate_up";

    private Thread mainThread;
    private boolean resumed;

    /**
     * Set in onAttach by casting the activity, so the host activity must implement HostCallbacks
     * or the cast throws ClassCastException.
     */
    private HostCallbacks host;

    /**
     * The opener that started this page for a result, or null for pages started any other way. It
     * is saved with putFragment so it survives recreation.
     */
    private Fragment target;
    private Handler handler;

    /**
     * Holds what onSaveViewState wrote while no view exists. onActivityCreated consumes it and
     * clears it.
     */
    private Bundle viewState;

    /**
     * True when this fragment was first created inside the content frame.
     */
    private boolean primary;

    /**
     * Written by a child through setResult. Both are reset to cancelled and null each time a new
     * child is started for a result.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    private Intent result;

    /**
     * resultPending is set when a child is started for a result, and finishPending when that child
     * goes back. deliverPendingResult needs both to be set.
     */
    private boolean resultPending;
    private boolean finishPending;

    /**
     * When true, opening another page detaches this one, which destroys its view, instead of only
     * hiding it.
     */
    private boolean detachOnSwitch;
    private int requestCode;

    private boolean navigateVisible = true;
    private CharSequence title;
    private CharSequence subTitle;
    private boolean navigateUp;
    private int iconRes;
    private CharSequence rightText;
    /** Kept so a page may set it before its title bar is built. */
    private boolean submitEnabled = true;

    /**
     * The title bar this fragment puts into the host's action bar while it is shown. It is built
     * again with each view.
     */
    private View titleBar;

    /**
     * Gates prepareMenu, so onPrepareHostMenu runs only while a view of this page is registered
     * for a context menu.
     */
    private boolean contextMenuRegistered;

    /**
     * True exactly while this fragment sits in the host's listener lists, which keeps register and
     * unregister from running twice.
     */
    private boolean registered;

    /**
     * Set in onViewCreated and cleared in onDestroyView. isShownToUser and the offset setters
     * depend on it.
     */
    private View view;

    /**
     * The handler uses the main looper, so runnables passed to post run on the main thread
     * whichever thread posts them.
     */
    public BaseHostFragment() {
        super();
        mainThread = Looper.getMainLooper().getThread();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * getUserVisibleHint is overridden below to also need an active host and a resumed fragment,
     * so every condition here must hold together.
     */
    private boolean isShownToUser() {
        return resumed && isAdded() && !isHidden() && view != null &&
                view.getVisibility() == View.VISIBLE && getUserVisibleHint();
    }

    /**
     * True when this fragment's container is the activity's content frame.
     */
    private boolean isContentFrame() {
        return getId() == android.R.id.content;
    }

    /**
     * Does nothing and returns false while the host is inactive. Otherwise it marks the parent so
     * the parent's pending result can be delivered. It then pops the back stack when it holds
     * entries and finishes the activity when it is empty.
     */
    private boolean popOrFinish() {
        if (!isHostActive()) return false;
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to FragmentManager");
        }
        // The keyboard is closed before the page goes away.
        hideKeyboard();

        // The opener can only be set through setParentHost or restored from saved state, and in
        // both cases it is a BaseHostFragment.
        final BaseHostFragment parent = (BaseHostFragment) getParentHost();
        if (parent != null) {
            // Set even when the opener is inactive, so the opener's next onActivityCreated can
            // still deliver the result.
            parent.finishPending = true;

            if (parent.isHostActive()) {
                // Delivery is posted to the main handler instead of run now, and the opener's
                // state is checked again when the runnable runs.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (parent.isHostActive()) {
                            parent.deliverPendingResult();
                        }
                    }
                });
            }
        }

        // With back-stack entries, the top one is popped. With none, this is the bottom page and
        // the whole activity finishes.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            Activity activity = getActivity();
            if (activity != null) activity.finish();
        }
        return true;
    }

    /**
     * Runs in onCreate, before any view exists. Missing flags keep their current values, and the
     * view state waits for onActivityCreated.
     */
    private void restoreFragmentState(Bundle savedInstanceState) {
        target = getFragmentManager().getFragment(savedInstanceState, targetKey);
        primary = savedInstanceState.getBoolean(primaryKey, primary);
        resultPending = savedInstanceState.getBoolean(resultPendingKey, resultPending);
        requestCode = savedInstanceState.getInt(requestCodeKey, requestCode);

        viewState = savedInstanceState.getBundle(viewStateKey);
    }

    /**
     * When absent, title and subtitle fall back to null and the icon to 0. The two navigation
     * flags keep their current values.
     */
    private void restoreUiState(Bundle savedInstanceState) {
        navigateVisible = savedInstanceState.getBoolean(navigateVisibleKey, navigateVisible);
        title = savedInstanceState.getCharSequence(titleKey);
        subTitle = savedInstanceState.getCharSequence(subTitleKey);
        iconRes  = savedInstanceState.getInt(iconKey, 0);
        navigateUp = savedInstanceState.getBoolean(navigateUpKey, navigateUp);
    }

    /**
     * rightText and submitEnabled are not part of the saved state, so pages set them again when
     * the view is rebuilt.
     */
    private void saveUiState(Bundle outState) {
        outState.putBoolean(navigateVisibleKey, navigateVisible);
        outState.putCharSequence(titleKey, title);
        outState.putCharSequence(subTitleKey, subTitle);
        outState.putInt(iconKey, iconRes);
        outState.putBoolean(navigateUpKey, navigateUp);
    }

    /**
     * Runs when the page becomes shown. It joins every listener list, hands this page's title bar
     * to the action bar, refreshes it and then calls onShow.
     */
    private void registerHostListeners() {
        if (host != null && !registered) {
            // Set before refreshTitleBar below, because refreshTitleBar applies navigateVisible to
            // the action bar only while registered is true.
            registered = true;

            host.addTouchListener(this);
            host.addWindowFocusListener(this);
            host.addKeyCallback(this);
            host.addBackPressListener(this);
            host.addMenuListener(this);

            host.getActionBarController().setCustomView(titleBar);
            refreshTitleBar();
            onShow();
        }
    }

    /**
     * Called only from performStartFragmentForResult, on the newly created child.
     */
    private void setParentHost(Fragment fragment) {
        this.target = fragment;
    }

    /**
     * Leaves the action bar's custom view in place. The next page to register replaces it with its
     * own title bar.
     */
    private void unregisterHostListeners() {
        if (host != null && registered) {
            registered = false;

            host.removeTouchListener(this);
            host.removeWindowFocusListener(this);
            host.removeKeyCallback(this);
            host.removeBackPressListener(this);
            host.removeMenuListener(this);
            onHide();
        }
    }

    private void performSaveInstanceState(Bundle outState) {
        if (target != null) {
            // putFragment stores a reference that getFragment resolves in restoreFragmentState,
            // within the same FragmentManager.
            getFragmentManager().putFragment(outState, targetKey, target);
        }
        outState.putBoolean(primaryKey, primary);
        outState.putBoolean(resultPendingKey, resultPending);
        outState.putInt(requestCodeKey, requestCode);

        // While the view is shown, onDestroyView has not taken its state yet, so it is taken here.
        if (view != null) {
            if (viewState == null) viewState = new Bundle();
            onSaveViewState(viewState);
        }
        // Stores null when no view state was ever taken.
        outState.putBundle(viewStateKey, viewState);
    }

    /**
     * Example: opener A calls startFragmentForResult(B.class, args, 7), so A has resultPending
     * true, requestCode 7 and resultCode RESULT_CANCELED. B calls setResult(RESULT_OK, data), then
     * goes back, and popOrFinish sets A.finishPending. Here A gets onFragmentResult(7, RESULT_OK,
     * data).
     */
    private void deliverPendingResult() {
        if (!finishPending) return;
        if (!resultPending) return;

        // Both flags are cleared before the callback. A new startFragmentForResult made inside
        // onFragmentResult therefore keeps its own resultPending.
        finishPending = false;
        resultPending = false;
        onFragmentResult(requestCode, resultCode, result);
    }


    private static String getTargetClassName(Intent intent) {
        ComponentName name = (intent != null ? intent.getComponent() : null);
        if (name == null) return null;
        return name.getClassName();
    }

    private Fragment getParentHost() {
        return target;
    }

    /**
     * Called only when the shown state may have changed. The register and unregister guards make a
     * repeated call harmless.
     */
    private void updateVisibilityState() {
        if (isShownToUser()) {
            registerHostListeners();
        } else {
            unregisterHostListeners();
        }
    }

    /**
     * False when the fragment has no activity, the activity is finishing, or the fragment is being
     * removed, is detached or is not added.
     */
    protected final boolean isHostActive() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !isRemoving() && !isDetached() && isAdded();
    }

    /**
     * Returns false while the host is inactive, which lets other listeners or the default handling
     * take the press.
     */
    public boolean tryNavigateBack() {
        if (!isHostActive()) return false;
        navigateBack();
        return true;
    }
    
    /**
     * Never consumes touches, so they reach later listeners and then the activity's default
     * handling.
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public boolean handleBackPressed() {
        return onBackPressed();
    }

    /**
     * Every back path (host back press, BACK key, home item, title-bar icon) ends here. Subclasses
     * may set a result or save state first; true means the press was handled.
     */
    public boolean onBackPressed() {
        return tryNavigateBack();
    }

    /**
     * Because isShownToUser reads this, a page counts as shown only while it is also resumed and
     * its host is active.
     */
    @Override
    public boolean getUserVisibleHint() {
        return isHostActive() && super.getUserVisibleHint() && isResumed();
    }

    /**
     * Hook run through prepareMenu, only while the host is active and a context menu is
     * registered.
     */
    public void onPrepareHostMenu(Menu menu)
    {

    }

    /**
     * Hook that receives a child's result; see deliverPendingResult for when it runs.
     */
    public void onFragmentResult(int requestCode, int resultCode, Intent intent) {

    }

    @Override
    public final void prepareMenu(Menu menu)
    {
        if (isHostActive() && contextMenuRegistered) {
            onPrepareHostMenu(menu);
        }
    }

    /**
     * Restores the title fields first. It then hands any pending view state to onRestoreViewState,
     * but only if a view exists; the pending state is dropped either way. Last, it delivers a
     * result whose child went back while this page could not take it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            restoreUiState(savedInstanceState);
        }

        if (viewState != null) {
            if (view != null) onRestoreViewState(viewState);
            viewState = null;
        }
        
        deliverPendingResult();
    }

    protected void onRestoreViewState(Bundle savedViewState) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any activity that is not a HostCallbacks fails here with ClassCastException.
        host = (HostCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            restoreFragmentState(savedInstanceState);
        } else {
            // On a first creation, primary records whether this page sits in the content frame,
            // and the title starts as the activity's title.
            primary = isContentFrame();
            title = getActivity().getTitle();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The same Bundle is reused across view rebuilds. performSaveInstanceState saves it, and
        // fills it first while a view exists.
        if (viewState == null) viewState = new Bundle();
        onSaveViewState(viewState);

        // The view reference is cleared, so isShownToUser is false and the offset setters do
        // nothing until a new view is created.
        view = null;
        // A null token removes every runnable and message still queued on this fragment's handler
        // through post or postDelayed.
        removeCallbacks(null);
    }

    protected void onSaveViewState(Bundle outState) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The shown state is compared before and after the change, so the listeners move only on a
     * real transition. onPause, onResume and setUserVisibleHint use the same pattern.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        boolean oldValue = isShownToUser();
        super.onHiddenChanged(hidden);
        if (oldValue != isShownToUser()) {
            updateVisibilityState();
        }
    }

    /**
     * Tracking the BACK down event makes the matching up event report isTracking. Returning false
     * lets later callbacks and the activity still see the down event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
        }
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Only a tracked, uncancelled BACK release counts as a back press. Other key releases
        // return false.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.isTracking() && !event.isCanceled()) {
            return onBackPressed();
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item behaves like a back press.
        if (item.getItemId() == android.R.id.home) {
            return handleBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        boolean oldValue = isShownToUser();
        super.onPause();
        // With resumed now false, isShownToUser is false, so the update unregisters. isRemoving
        // forces the call even when nothing changed, and the registered guard makes that harmless.
        resumed = false;
        if (oldValue != isShownToUser() || isRemoving()) {
            updateVisibilityState();
        }
    }

    @Override
    public void onResume() {
        boolean oldValue = isShownToUser();
        super.onResume();
        // Set after super.onResume, so the second isShownToUser check sees the resumed page.
        resumed = true;
        if (oldValue != isShownToUser()) {
            updateVisibilityState();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    
        // Saves the fragment fields and then the title fields into the same outState.
        performSaveInstanceState(outState);
        saveUiState(outState);
    }

    /**
     * After the subclass view exists, a new title bar is built and the page hooks run in this
     * order: setupActionBar, initTitleBar, initToolbar, initViews, onViewCreated(View), loadImages.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        // Inflated without a parent. ActionBarDelegate gives it MATCH_PARENT layout params when it
        // becomes the custom view.
        titleBar = LayoutInflater.from(getActivity()).inflate(R.layout.title_bar, null);
        titleBar.findViewById(R.id.title_bar_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the icon takes the same back path as the BACK key.
                onBackPressed();
            }
        });
        titleBar.findViewById(R.id.title_bar_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBarButtonClick(v);
            }
        });
        setupActionBar();
        initTitleBar();
        initToolbar();
        initViews();
        // Runs after the hooks, so the bar shows every title field once more, including values
        // stored before the bar existed.
        refreshTitleBar();
        onViewCreated(view);
        loadImages();
    }

    /**
     * Puts the title fields into the title bar, and shows or hides the action bar while this
     * fragment is shown.
     */
    private void refreshTitleBar() {
        // Before the first view there is no bar. Setters still store their values, and
        // onViewCreated applies them.
        if (titleBar == null) return;
        ImageView icon = (ImageView) titleBar.findViewById(R.id.title_bar_icon);
        icon.setImageResource(iconRes);
        // Example: iconRes 0 hides the icon with GONE; any other resource shows it.
        icon.setVisibility(iconRes != 0 ? View.VISIBLE : View.GONE);
        ((TextView) titleBar.findViewById(R.id.title_bar_title)).setText(title);
        TextView sub = (TextView) titleBar.findViewById(R.id.title_bar_subtitle);
        sub.setText(subTitle);
        sub.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        TextView button = (TextView) titleBar.findViewById(R.id.title_bar_button);
        button.setText(rightText);
        button.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        button.setEnabled(submitEnabled);
        // The action bar is touched only while registered, so a hidden page's setters cannot
        // change the bar another page is showing.
        if (registered) host.getActionBarController().setVisible(navigateVisible);
    }

    protected void setupActionBar() {
    }

    protected void initTitleBar() {
    }

    protected void initToolbar() {
    }

    protected void initViews() {
    }

    protected void onViewCreated(View view) {
    }

    protected void loadImages() {
    }

    /**
     * Called when this page becomes visible to the user, and when it stops being so.
     */
    protected void onShow() {
    }

    protected void onHide() {
    }

    public void setTitleText(CharSequence text) {
        title = text;
        refreshTitleBar();
    }

    /**
     * setTitleRes and setPageTitle both lead here.
     */
    public void setTitle(int resId) {
        setTitleText(getText(resId));
    }

    public void setTitleRes(int resId) {
        setTitle(resId);
    }

    public void setPageTitle(int resId) {
        setTitle(resId);
    }

    public void setSubTitle(CharSequence text) {
        subTitle = text;
        refreshTitleBar();
    }

    /**
     * The icon sits left of the title; a click on it goes back.
     */
    public void setIconRes(int drawableRes) {
        iconRes = drawableRes;
        refreshTitleBar();
    }

    public void setTitleBarIcon(int drawableRes) {
        setIconRes(drawableRes);
    }

    public void setTopBarIcon(int drawableRes) {
        setIconRes(drawableRes);
    }

    /**
     * The right button shows only while it has a text.
     */
    public void setRightButtonText(int resId) {
        // A text of zero length hides the button again in refreshTitleBar.
        rightText = getText(resId);
        refreshTitleBar();
    }

    public void setTitleBarText(int resId) {
        setRightButtonText(resId);
    }

    /**
     * The chain is title-bar button, then onRightButtonClick, then showDeleteDialog, and a
     * subclass may override any step.
     */
    protected void onTitleBarButtonClick(View view) {
        onRightButtonClick(view);
    }

    protected void onRightButtonClick(View view) {
        showDeleteDialog(view);
    }

    protected void showDeleteDialog(View view) {
    }

    public void setSubmitEnabled(boolean enabled) {
        submitEnabled = enabled;
        refreshTitleBar();
    }

    /**
     * Unlike refreshTitleBar, this changes the action bar even when the page is not registered. It
     * needs onAttach to have set host.
     */
    public void setTitleBarVisible(boolean visible) {
        navigateVisible = visible;
        host.getActionBarController().setVisible(visible);
    }

    /**
     * The whole bar takes the background; the title bar view itself sits inside the bar's insets.
     */
    public void setActionBarResource(int drawableRes) {
        // Uses the platform ActionBar and does nothing when the activity has none.
        ActionBar bar = getActivity().getActionBar();
        if (bar != null) bar.setBackgroundDrawable(getResources().getDrawable(drawableRes));
    }

    public void setToolbarHeight(int dimenRes) {
        // Converts the dimension resource to pixels. It has no effect until onViewCreated has
        // built the title bar.
        if (titleBar != null) titleBar.setMinimumHeight(getResources().getDimensionPixelSize(dimenRes));
    }

    /**
     * Pads the page view, for example to keep it clear of the title bar.
     */
    public void setTopOffset(int dimenRes) {
        // Only the top padding changes; the other three sides keep their current values. It does
        // nothing while there is no view.
        if (view != null) view.setPadding(view.getPaddingLeft(),
                getResources().getDimensionPixelSize(dimenRes), view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Only the bottom padding changes. It does nothing while there is no view.
     */
    public void setBottomOffset(int dimenRes) {
        if (view != null) view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), getResources().getDimensionPixelSize(dimenRes));
    }

    /**
     * False for null or empty arguments. Pages started through startFragment never get an empty
     * Bundle, because empty extras become null.
     */
    public boolean hasLaunchArguments() {
        Bundle args = getArguments();
        return args != null && !args.isEmpty();
    }

    /**
     * Finishes the whole host activity, not only this page.
     */
    public void finish() {
        Activity activity = getActivity();
        if (activity != null) activity.finish();
    }

    public void goBack() {
        navigateBack();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void registerForContextMenu(View view) {
        // Setting the flag enables onPrepareHostMenu through prepareMenu.
        super.registerForContextMenu(view);
        contextMenuRegistered = true;
    }

    public FragmentTransaction beginTransaction() {
        // Uses the FragmentManager this fragment belongs to.
        return getFragmentManager().beginTransaction();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The listeners update only when the change flips the shown state, just as in
        // onHiddenChanged.
        boolean oldValue = isShownToUser();
        super.setUserVisibleHint(isVisibleToUser);
        if (oldValue != isShownToUser()) {
            updateVisibilityState();
        }
    }

    @Override
    public void unregisterForContextMenu(View view) {
        super.unregisterForContextMenu(view);
        contextMenuRegistered = false;
    }

    /**
     * Logs and returns when no activity is attached, but throws when no class name is given. With
     * reset, the path depends on whether the back stack is empty. Without reset, this fragment is
     * detached when detachOnSwitch is set and hidden otherwise.
     */
    protected void performStartFragment(Intent intent, boolean reset) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to FragmentManager");
        }
        
        // Host activity not attached
        Activity host = getActivity();
        if (host == null) {
            FtLog.e("BaseHostFragment", "performStartFragment: Fragment not attached to Activity");
            return;
        }

        String fragment = getTargetClassName(intent);
        if (TextUtils.isEmpty(fragment)) {
            throw new IllegalStateException("No fragment specified");
        }

        Bundle arguments = intent.getExtras();
        if (arguments != null && arguments.isEmpty()) arguments = null;

        final FragmentTransaction transaction = beginTransaction();
        if (reset) {
            // With an empty back stack, this page is hidden and the new page is added without a
            // back-stack entry, so this page stays in the manager beneath it.
            if (fm.getBackStackEntryCount() == 0) {
                transaction.hide(this);
                transaction.add(android.R.id.content, Fragment.instantiate(host, fragment, arguments));
                transaction.disallowAddToBackStack();
                transaction.commitAllowingStateLoss();
            } else {
                // popBackStack is asynchronous, so the pop is queued first and the new page's
                // commit follows it, recorded as a new entry.
                fm.popBackStack(); // remove top back stack
                transaction.add(android.R.id.content, Fragment.instantiate(host, fragment, arguments));
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (detachOnSwitch) {
                // Detach destroys this page's view but keeps the instance, while hide keeps the
                // view.
                transaction.detach(this);
            } else {
                transaction.hide(this);
            }
            
            transaction.add(android.R.id.content, Fragment.instantiate(host, fragment, arguments));
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Unlike performStartFragment, a missing activity throws here instead of being logged.
     */
    protected void performStartFragmentForResult(Intent intent, int requestCode) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to FragmentManager");
        }
        FragmentActivity host = getActivity();
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }

        String fragmentClass = getTargetClassName(intent);
        if (TextUtils.isEmpty(fragmentClass)) {
            throw new IllegalStateException("No fragment specified");
        }

        Bundle arguments = intent.getExtras();
        if (arguments != null && arguments.isEmpty()) arguments = null;

        // The opener's result state is prepared before the child exists, so any result the child
        // sets lands in fresh fields.
        resultPending = true;
        this.requestCode = requestCode;
        // A child that sets no result reports the cancelled default, not an earlier child's.
        resultCode = Activity.RESULT_CANCELED;
        result = null;

        // The named class must extend BaseHostFragment, or the cast throws ClassCastException.
        BaseHostFragment fragment = (BaseHostFragment) Fragment.instantiate(host, fragmentClass, arguments);
        fragment.setParentHost(this);

        final FragmentTransaction transaction = beginTransaction();
        if (detachOnSwitch) {
            transaction.detach(this);
        } else {
            transaction.hide(this);
        }
        // commit is used, not commitAllowingStateLoss, so calling this after the activity has
        // saved its state throws IllegalStateException.
        transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    public void navigateBack() {
        // The result of popOrFinish is dropped, so nothing happens while the host is inactive.
        popOrFinish();
    }
    
    /**
     * The fragment's main-looper handler, the one the dialog builders post their actions to.
     */
    protected final Handler getMainHandler() {
        return handler;
    }
    
    public final void post(Runnable runnable) {
        handler.post(runnable);
    }
    
    public final void postDelayed(Runnable runnable, long duration) {
        // duration is in milliseconds. onDestroyView removes anything still pending.
        handler.postDelayed(runnable, duration);
    }

    /**
     * A null token removes every pending callback and message on this handler.
     */
    public final void removeCallbacks(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public final void setResultCode(int resultCode) {
        // Sets a result code with no data Intent.
        setResult(resultCode, null);
    }

    public final void setResult(int resultCode, Intent intent) {
        // With an opener, the result goes into the opener's fields and waits until this page goes
        // back. Without one, it becomes the activity's result.
        BaseHostFragment parent = (BaseHostFragment) getParentHost();
        if (parent != null) {
            parent.resultCode = resultCode;
            parent.result = intent;
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(resultCode, intent);
            }
        }
    }

    public void startFragment(Class target, Bundle arguments) {
        startFragmentWithFlag(target, arguments, false);
    }

    /**
     * Logs and returns when no activity is attached. reset is passed to performStartFragment
     * unchanged.
     */
    public void startFragmentWithFlag(Class target, Bundle arguments, boolean reset) {
        Activity activity = getActivity();
        if (activity == null) {
            FtLog.e("BaseHostFragment", "startFragment: Fragment not attached to Activity");
            return;
        }
        
        Intent intent = new Intent(activity, target);
        if (arguments != null && !arguments.isEmpty()) {
            intent.putExtras(arguments);
        }

        performStartFragment(intent, reset);
    }

    /**
     * Throws rather than logging when no activity is attached, and expects the class to extend
     * BaseHostFragment.
     */
    public void startFragmentForResult(Class fragment, Bundle arguments, int requestCode) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        
        Intent intent = new Intent(activity, fragment);
        if (arguments != null && !arguments.isEmpty()) {
            intent.putExtras(arguments);
        }

        performStartFragmentForResult(intent, requestCode);
    }

    public final void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity());
    }

}
