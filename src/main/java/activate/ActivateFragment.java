package activate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.activity.BaseFragment;
import app.lock.PinLockPresenter;
import app.token.fragment.TokenFragment;

import cn.velverio.token.activity.TokenActivity;

import resources.R;

/**
 * First activation, opened while no token is stored yet: the user sets the PIN, then the page
 * goes on to TokenFragment with the arguments it was opened with (the launch or bind extras).
 */
public class ActivateFragment extends BaseFragment implements PinLockPresenter.OnFinishListener {
    static {
        // Opened in TokenActivity, where TokenFragment then takes its place.
        registerRoute(ActivateFragment.class, TokenActivity.class);
    }

    private PinLockPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PinLockPresenter();
        presenter.setListener(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setPageTitle(R.string.activate_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_activate, null);
        presenter.attach(this, getMainHandler(), view.findViewById(R.id.activate_lock));
        presenter.focusInput();
        return view;
    }

    @Override
    public void onDestroyView() {
        presenter.detach();
        super.onDestroyView();
    }

    /**
     * The PIN is set: this page is replaced by TokenFragment, so back does not return to it.
     */
    @Override
    public void onFinish() {
        startFragmentWithFlag(TokenFragment.class, getArguments(), true);
    }
}
