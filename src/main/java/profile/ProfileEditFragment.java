package profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.activity.BaseFragment;
import app.lock.PinLockPresenter;
import app.lock.VerifyPresenter;

import cn.velverio.security.widget.LockWidget;

import resources.R;

import security.LockManager;

/**
 * 修改解锁密码
 * With extra_is_modify and a PIN already set, the current PIN is checked first; once it is right,
 * the new PIN is entered twice and the page closes. Without a PIN set, it goes straight to setting
 * one.
 */
public class ProfileEditFragment extends BaseFragment {
    private LockWidget lockWidget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_profile_edit, null);
        lockWidget = view.findViewById(R.id.profile_lock);

        Bundle args = getArguments();
        boolean isModify = args != null && args.getBoolean("extra_is_modify");
        if (isModify && LockManager.getInstance().isLockEnabled()) {
            VerifyPresenter verifyPresenter = new VerifyPresenter();
            verifyPresenter.attach(this, getMainHandler(), lockWidget);
            lockWidget.setDescStr(getString(R.string.pin_verify_desc));
            verifyPresenter.setListener(this::startSetPin);
        } else {
            startSetPin();
        }
        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.profile_edit_title);
    }

    /**
     * 设置新密码, then close this page.
     */
    private void startSetPin() {
        lockWidget.clearInput();
        PinLockPresenter pinLockPresenter = new PinLockPresenter();
        pinLockPresenter.attach(this, getMainHandler(), lockWidget);
        pinLockPresenter.setListener(this::navigateBack);
        pinLockPresenter.focusInput();
    }
}
