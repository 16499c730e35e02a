/*
 * A menu page that routes taps either to the camera permission screen or to five web pages. The
 * static block registers the fragment to be hosted by PrivacyActivity. onCreateView inflates the
 * layout and wires six click targets, and each target's handler builds its navigation from
 * NavigationUtils with this fragment as the source.
 */
package app.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.activity.BaseFragment;
import app.common.NavigationUtils;

import cn.velverio.setting.activity.PrivacyActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;

import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

/**
 * 隐私协议 & 相机权限入口页。
 * 该页主要承载隐私政策 Web 跳转和相机权限管理入口。
 */
public final class PrivacyFragment extends BaseFragment {

    /**
     * Created through the marker constructor, which delegates to the private one; the class
     * exposes no members.
     */
    public static final Companion Companion = new Companion(null);

    static {
        registerRoute(PrivacyFragment.class, PrivacyActivity.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to container; the returned view becomes the fragment's root.
        View view = inflater.inflate(LayoutRes.fragment_privacy, null);
        initClickListeners(view);
        return view;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTopBarIcon(DrawableRes.top_bar_icon);
        setTitle(StringRes.privacy_title);
    }

    /**
     * 绑定各入口的点击跳转
     */
    private void initClickListeners(View rootView) {
        // Each lambda ignores the clicked view and calls a fixed handler. If an id were missing
        // from the layout, findViewById would return null and this call would throw.
        rootView.findViewById(IdRes.camera_permission_entry).setOnClickListener(v -> openCameraPermissionPage());
        rootView.findViewById(IdRes.privacy_item_a).setOnClickListener(v -> openPrivacyItemA());
        rootView.findViewById(IdRes.privacy_item_b).setOnClickListener(v -> openPrivacyItemB());
        rootView.findViewById(IdRes.privacy_item_c).setOnClickListener(v -> openPrivacyItemC());
        rootView.findViewById(IdRes.privacy_item_e).setOnClickListener(v -> openPrivacyItemE());
        rootView.findViewById(IdRes.privacy_item_d).setOnClickListener(v -> openPrivacyItemD());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    /**
     * Opens CameraPermissionFragment through NavigationUtils; that page re-checks the permission
     * on each resume.
     */
    private void openCameraPermissionPage() {
        NavigationUtils.navigateTo(CameraPermissionFragment.class, this);
    }

    private void openPrivacyItemA() {
        // The web entries differ only in the fixed id string and title resource passed to
        // buildWebBundle. Each opens through navigateToBrowser with this fragment as the source.
        Bundle args = NavigationUtils.buildWebBundle("202010741", StringRes.privacy_item_a_title);
        NavigationUtils.navigateToBrowser(PrivacyFragment.this, args);
    }

    private void openPrivacyItemB() {
        Bundle args = NavigationUtils.buildWebBundle("202010739", StringRes.privacy_item_b_title);
        NavigationUtils.navigateToBrowser(PrivacyFragment.this, args);
    }

    private void openPrivacyItemC() {
        Bundle args = NavigationUtils.buildWebBundle("202010713", StringRes.privacy_item_c_title);
        NavigationUtils.navigateToBrowser(PrivacyFragment.this, args);
    }

    private void openPrivacyItemE() {
        Bundle args = NavigationUtils.buildWebBundle("202010738", StringRes.privacy_item_e_title);
        NavigationUtils.navigateToBrowser(PrivacyFragment.this, args);
    }

    private void openPrivacyItemD() {
        // The item_d entry is wired after item_e in initClickListeners, but it follows the same
        // pattern as the other web entries.
        Bundle args = NavigationUtils.buildWebBundle("202010762", StringRes.privacy_item_d_title);
        NavigationUtils.navigateToBrowser(PrivacyFragment.this, args);
    }
}
