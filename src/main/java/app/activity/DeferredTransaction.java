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
    private boolean nameExecuted;
    /**
     * This field is only ever assigned together with nameExecuted, so the automatic addToBackStack
     * in the commit methods always passes null.
     */
    private String pendingName;

    DeferredTransaction(FragmentManager mgr) {
        delegate = mgr.p();
    }

    public static DeferredTransaction wrap(FragmentManager mgr) {
        return new DeferredTransaction(mgr);
    }

    @Override
    public DeferredTransaction p(Fragment fragment) {
        delegate.p(fragment);
        return this;
    }

    @Override
    public DeferredTransaction q(int containerViewId, Fragment fragment) {
        delegate.q(containerViewId, fragment);
        return this;
    }

    @Override
    public DeferredTransaction r(int containerViewId, Fragment fragment, String tag) {
        delegate.r(containerViewId, fragment, tag);
        return this;
    }

    @Override
    public int h() {
        // The transaction is added to the back stack when o() returns true and addToBackStack has
        // not been called yet. The other commit methods follow the same rule.
        if (o() && !nameExecuted)
            addToBackStack(pendingName);

        return delegate.h();
    }

    @Override
    public int i() {
        if (o() && !nameExecuted)
            addToBackStack(pendingName);

        return delegate.i();
    }

    @Override
    public void j() {
        if (o() && !nameExecuted)
            addToBackStack(pendingName);

        delegate.j();
    }

    @Override
    public void k() {
        if (o() && !nameExecuted)
            addToBackStack(pendingName);

        delegate.k();
    }

    @Override
    public boolean o() {
        return delegate.o();
    }

    @Override
    public FragmentTransaction s(boolean reordering) {
        // This returns the delegate, not this wrapper, so calls chained after s() bypass the
        // back-stack step on commit.
        return delegate.s(reordering);
    }

    @Override
    public DeferredTransaction b(int containerViewId, Fragment fragment) {
        delegate.b(containerViewId, fragment);
        return this;
    }

    @Override
    public DeferredTransaction c(int containerViewId, Fragment fragment, String tag) {
        delegate.c(containerViewId, fragment, tag);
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
        nameExecuted = true;
        pendingName = name;
        return this;
    }

    @Override
    public DeferredTransaction l() {
        delegate.l();
        return this;
    }

    @Override
    public DeferredTransaction n(Fragment fragment) {
        delegate.n(fragment);
        return this;
    }
}
