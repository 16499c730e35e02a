/*
 * Launch page with a hidden title bar, registered to LaunchActivity, that serves as its own
 * privacy-check callback. Each resume runs PrivacyPopHelper.checkPrivacy with this page as the
 * Function1. When the check passes, app start-up runs and the page routes on; the host activity
 * finishes in every case.
 */
package app.token.fragment;

import android.os.Bundle;

import account.TokenManager;
import activate.ActivateFragment;
import app.activity.BaseFragment;
import app.common.AppStarter;
import app.common.NavigationUtils;
import prefs.TokenSettings;
import app.privacy.PrivacyPopHelper;
import app.privacy.PrivacyPopHelper2;

import cn.velverio.GlobalApplication;
import cn.velverio.token.activity.LaunchActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class LaunchFragment extends BaseFragment implements Function1 {
    static {
        BaseFragment.registerRoute(LaunchFragment.class, LaunchActivity.class);
    }

    private final void navigateToLogin() {
        NavigationUtils.navigateToPage(TokenSettings.needBind() ? BindFragment.class : TokenFragment.class, this, null);
    }

    private final void navigateToMain() {
        TokenManager tokenManager = TokenManager.getInstance();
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
        PrivacyPopHelper.INSTANCE.checkPrivacy(this, this);
    }

    public Unit onCheckDone(Boolean passCheck) {
        if (passCheck.booleanValue()) {
            AppStarter.init(GlobalApplication.getInstance());
            PrivacyPopHelper2.requestSyncTime();
            // With launch arguments, the token decides between TokenFragment and ActivateFragment
            // and the arguments are forwarded. Without them, TokenSettings.needBind picks
            // BindFragment or TokenFragment.
            if (hasLaunchArguments()) {
                navigateToMain();
            } else {
                navigateToLogin();
            }
        }
        // Runs even when the check fails, so a refused check closes the launch activity without
        // opening any page.
        getActivity().finish();
        return null;
    }

    @Override
    public Object invoke(Object obj) {
        return onCheckDone((Boolean) obj);
    }
}
