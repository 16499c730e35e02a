package app.token.fragment;

import android.os.Bundle;

import account.TokenManager;
import activate.ActivateFragment;
import activity.BaseFragment;
import app.common.AppStarter;
import app.common.NavigationUtils;
import prefs.TokenSettings;
import privacy.PrivacyPopController;
import app.privacy.PrivacyPopHelper;

import cn.velverio.GlobalApplication;
import cn.velverio.token.activity.LaunchActivity;

import page.TitleBarFragment;

/**
 * Start page: waits for the privacy check, then routes and closes its activity.
 */
public class LaunchFragment extends TitleBarFragment implements J1.l_2 {
    static {
        BaseFragment.registerRoute(LaunchFragment.class, LaunchActivity.class);
    }

    private final void navigateToLogin() {
        // Without launch arguments: BindFragment while binding is needed, else TokenFragment, with
        // no arguments passed.
        NavigationUtils.navigateToPage(TokenSettings.needBind() ? BindFragment.class : TokenFragment.class, this, null);
    }

    private final void navigateToMain() {
        TokenManager tokenManager = TokenManager.getInstance();
        // The launch arguments are handed on to the next page.
        NavigationUtils.navigateToPage(tokenManager.hasToken() ? TokenFragment.class : ActivateFragment.class, this, getArguments());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This fragment is also the check callback, so onCheckDone receives the result.
        PrivacyPopHelper.INSTANCE.checkPrivacy(this, this);
    }

    /**
     * The activity is finished whether or not the check passes; init, time sync and routing only
     * happen when it passes.
     */
    public z1.n_2 onCheckDone(Boolean passCheck) {
        if (passCheck.booleanValue()) {
            AppStarter.init(GlobalApplication.getInstance());
            PrivacyPopController.requestSyncTime();
            if (hasLaunchArguments()) {
                navigateToMain();
            } else {
                navigateToLogin();
            }
        }
        getActivity().finish();
        return null;
    }

    @Override
    public Object f(Object obj) {
        return onCheckDone((Boolean) obj);
    }
}
