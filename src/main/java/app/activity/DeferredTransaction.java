package app.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Wraps a transaction; on commit it is added to the back stack
 * unless that has already been done.
 */
final class DeferredTransaction extends FragmentTransaction {

    private final FragmentTransaction delegate;
    private boolean addedToBackStack;
    /**
     * This field is only ever assigned together with addedToBackStack, so the automatic addToBackStack
     * in the commit methods always passes null.
     */
    private String pendingName;

    DeferredTransaction(FragmentManager mgr) {
        delegate = mgr.beginTransaction();
    }

    public static DeferredTransaction wrap(FragmentManager mgr) {
        return new DeferredTransaction(mgr);
    }

    @Override
    public DeferredTransaction hide(Fragment fragment) {
        delegate.hide(fragment);
        return this;
    }

    @Override
    public DeferredTransaction replace(int containerViewId, Fragment fragment) {
        delegate.replace(containerViewId, fragment);
        return this;
    }

    @Override
    public DeferredTransaction replace(int containerViewId, Fragment fragment, String tag) {
        delegate.replace(containerViewId, fragment, tag);
        return this;
    }

    @Override
    public int commit() {
        // The transaction is added to the back stack when isAddToBackStackAllowed() returns true
        // and addToBackStack has not been called yet. The other commit methods follow the same rule.
        if (isAddToBackStackAllowed() && !addedToBackStack)
            addToBackStack(pendingName);

        return delegate.commit();
    }

    @Override
    public int commitAllowingStateLoss() {
        if (isAddToBackStackAllowed() && !addedToBackStack)
            addToBackStack(pendingName);

        return delegate.commitAllowingStateLoss();
    }

    @Override
    public void commitNow() {
        if (isAddToBackStackAllowed() && !addedToBackStack)
            addToBackStack(pendingName);

        delegate.commitNow();
    }

    @Override
    public void commitNowAllowingStateLoss() {
        if (isAddToBackStackAllowed() && !addedToBackStack)
            addToBackStack(pendingName);

        delegate.commitNowAllowingStateLoss();
    }

    @Override
    public boolean isAddToBackStackAllowed() {
        return delegate.isAddToBackStackAllowed();
    }

    @Override
    public FragmentTransaction setReorderingAllowed(boolean reordering) {
        // This returns the delegate, not this wrapper, so calls chained after
        // setReorderingAllowed() bypass the back-stack step on commit.
        return delegate.setReorderingAllowed(reordering);
    }

    @Override
    public DeferredTransaction add(int containerViewId, Fragment fragment) {
        delegate.add(containerViewId, fragment);
        return this;
    }

    @Override
    public DeferredTransaction add(int containerViewId, Fragment fragment, String tag) {
        delegate.add(containerViewId, fragment, tag);
        return this;
    }

    @Override
    public DeferredTransaction add(Fragment fragment, String tag) {
        delegate.add(fragment, tag);
        return this;
    }

    @Override
    public DeferredTransaction addToBackStack(String name) {
        delegate.addToBackStack(name);
        // The flag is set after the delegate call, so if that call throws, the automatic
        // back-stack step stays enabled.
        addedToBackStack = true;
        pendingName = name;
        return this;
    }

    @Override
    public DeferredTransaction disallowAddToBackStack() {
        delegate.disallowAddToBackStack();
        return this;
    }

    @Override
    public DeferredTransaction detach(Fragment fragment) {
        delegate.detach(fragment);
        return this;
    }
}
