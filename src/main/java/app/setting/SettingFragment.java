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
        super.setupActionBar();
        setActionBarResource(DimenRes.dimenF);
        setTitle(StringRes.strings0);
    }

    @Override
    public void onClick(View v) {
        // The ids are not constant expressions, so dispatch is an if/else chain rather than a
        // switch. A click from an id with no branch does nothing.
        int vId = v.getId();
        if (vId == IdRes.viewv0) {
            openBind();
        } else if(vId == IdRes.vieww0) {
            // Reachable only if onCreateView attached the listener, which happens only when the
            // session check passed at creation.
            openEnableToken();
        } else if(vId == IdRes.viewz0) {
            openProfileEdit();
        } else if(vId == IdRes.viewA0) {
            openPrivacy();
        } else if(vId == IdRes.viewx0) {
            openFeedback();
        } else if(vId == IdRes.viewy0) {
            openHelpPage();
        } else if(vId == IdRes.viewu0) {
            openAbout();
        }
    }

    private void openProfileEdit() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_modify", true);
        NavigationUtils.navigateToPage(ProfileEditFragment.class, this, bundle);
    }

    private void openPrivacy() {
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
        // This screen closes only when navigateToEnableToken returns true; otherwise it stays
        // open.
        if (NavigationUtils.navigateToEnableToken(this)) {
            finish();
        }
    }

    private void openFeedback() {
        NavigationUtils.navigateToPage(FeedbackFragment.class, this, null);
    }

    private void openHelpPage() {
        NavigationUtils.navigateToHome(this, NavigationUtils.buildWebBundle("1015004", StringRes.stringR));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with no parent, so the root's XML layout params are not resolved against
        // container.
        View view = inflater.inflate(LayoutRes.layoutW, null);
        view.findViewById(IdRes.viewv0).setOnClickListener(this);
        view.findViewById(IdRes.viewz0).setOnClickListener(this);
        view.findViewById(IdRes.viewy0).setOnClickListener(this);
        view.findViewById(IdRes.viewu0).setOnClickListener(this);
        view.findViewById(IdRes.viewA0).setOnClickListener(this);
        view.findViewById(IdRes.viewx0).setOnClickListener(this);
        // Looked up on every call; when logged out, the view keeps the layout's own visibility and
        // gets no listener.
        View authView = view.findViewById(IdRes.vieww0);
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
