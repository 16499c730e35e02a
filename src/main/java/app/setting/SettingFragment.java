/*
 * Builds the settings screen: onCreateView inflates the settings layout and makes this fragment
 * the click listener of each row, and onClick picks one private open method by view id. Each open
 * method hands off to NavigationUtils, some with a Bundle carrying a boolean flag. The
 * enable-token row is wired only for a logged-in session, and choosing it closes this screen when
 * that navigation reports success.
 */
package app.setting;

import app.token.fragment.BindFragment;
import profile.ProfileEditFragment;
import resources.DimenRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.velverio.setting.activity.SettingActivity;

import app.activity.BaseFragment;
import app.common.NavigationUtils;
import app.common.CommonParams;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    static {
        // Runs once, when this class is first loaded, and binds this fragment to SettingActivity
        // in the route table.
        registerRoute(SettingFragment.class, SettingActivity.class);
    }

    @Override
    protected void setupActionBar() {
        // super runs first, so the bar background and title below are set after the base class's
        // own action-bar setup.
        super.setupActionBar();
        setActionBarResource(DimenRes.settingBarBg);
        setTitle(StringRes.setting_title);
    }

    @Override
    public void onClick(View v) {
        // An id that matches none of the branches is ignored.
        int vId = v.getId();
        if (vId == IdRes.setting_bind) {
            openBind();
        } else if(vId == IdRes.setting_enable_token) {
            openEnableToken();
        } else if(vId == IdRes.setting_change_pin) {
            openProfileEdit();
        } else if(vId == IdRes.setting_privacy) {
            openPrivacy();
        } else if(vId == IdRes.setting_feedback) {
            openFeedback();
        } else if(vId == IdRes.setting_help) {
            openHelpPage();
        } else if(vId == IdRes.setting_about) {
            openAbout();
        }
    }

    private void openProfileEdit() {
        Bundle bundle = new Bundle();
        // The key is a bare string literal, so it must match the key the opened page reads;
        // nothing here checks that.
        bundle.putBoolean("extra_is_modify", true);
        NavigationUtils.navigateToPage(ProfileEditFragment.class, this, bundle);
    }

    private void openPrivacy() {
        // Goes through navigateTo without a bundle, unlike most other rows, which use
        // navigateToPage.
        NavigationUtils.navigateTo(PrivacyFragment.class, this);
    }

    private void openAbout() {
        NavigationUtils.navigateToPage(AboutFragment.class, this, null);
    }

    private void openBind() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_from_setting", true);
        NavigationUtils.navigateToPage(BindFragment.class, this, bundle);
    }

    private void openEnableToken() {
        // finish() runs only when navigateToEnableToken returns true; on false the settings screen
        // stays open.
        if (NavigationUtils.navigateToEnableToken(this)) {
            finish();
        }
    }

    private void openFeedback() {
        NavigationUtils.navigateToPage(FeedbackFragment.class, this, null);
    }

    private void openHelpPage() {
        // The literal 1015004 and the help_title id go unchanged into buildWebBundle, and its
        // bundle is what navigateToBrowser receives.
        NavigationUtils.navigateToBrowser(this, NavigationUtils.buildWebBundle("1015004", StringRes.help_title));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The result of super.onCreateView is discarded; the screen's view is the one inflated on
        // the next line.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutRes.fragment_setting, null);
        view.findViewById(IdRes.setting_bind).setOnClickListener(this);
        view.findViewById(IdRes.setting_change_pin).setOnClickListener(this);
        view.findViewById(IdRes.setting_help).setOnClickListener(this);
        view.findViewById(IdRes.setting_about).setOnClickListener(this);
        view.findViewById(IdRes.setting_privacy).setOnClickListener(this);
        view.findViewById(IdRes.setting_feedback).setOnClickListener(this);
        // The enable-token view is looked up whether or not a session exists; when the check fails
        // it keeps the visibility the layout gives it and gets no listener, so its clicks never
        // reach onClick.
        View authView = view.findViewById(IdRes.setting_enable_token);
        // only shown and clickable when the session check passes
        if(CommonParams.isLoggedIn(getContext())) {
            authView.setVisibility(View.VISIBLE);
            authView.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
