/*
 * Shows whether the camera permission is currently granted and gives a button that opens the
 * system settings screen for the app. The static block registers the fragment to be hosted by
 * ManagePermissionsActivity. onCreateView inflates the layout and binds the views, and initViews
 * sets up the top bar. onResume re-reads the permission each time the page comes back to the
 * foreground, so a change made in system settings shows up on return.
 */
package app.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.activity.BaseFragment;
import app.core.AppContextHolder;
import util.PermissionUtil;

import cn.velverio.setting.activity.ManagePermissionsActivity;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;

import permission.request.PermissionMappings;
import permission.request.PermissionType;

import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

/**
 * 相机权限管理界面
 */
public final class CameraPermissionFragment extends BaseFragment {

    public static final Companion Companion = new Companion(null);

    static {
        registerRoute(CameraPermissionFragment.class, ManagePermissionsActivity.class);
    }

    /**
     * Assigned in bindViews during onCreateView. updateCameraStatus dereferences it, so it relies
     * on the view having been created before onResume, which is the normal fragment order.
     */
    private TextView cameraStatusView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching to container; the returned view becomes the fragment's root.
        View view = inflater.inflate(LayoutRes.fragment_manage_permissions, null);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 返回页面时刷新权限状态
        updateCameraStatus();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTopBarIcon(DrawableRes.top_bar_icon);
        setTitle(StringRes.manage_permissions_title);
    }

    /**
     * 绑定打开系统设置的入口和相机权限状态控件
     */
    private void bindViews(View view) {
        view.findViewById(IdRes.open_settings).setOnClickListener(v -> openAppSettings());
        cameraStatusView = view.findViewById(IdRes.camera_status);
    }

    /**
     * 按相机权限是否已授予，刷新状态文案与颜色
     */
    private void updateCameraStatus() {
        // Both branches set the colour and the text, so a permission revoked while the app was
        // away is shown as denied again.
        if (PermissionMappings.isGranted(PermissionType.CAMERA)) {
            cameraStatusView.setTextColor(AppContextHolder.getColor(ColorRes.permission_granted_color));
            cameraStatusView.setText(getString(StringRes.camera_permission_granted));
        } else {
            cameraStatusView.setTextColor(AppContextHolder.getColor(ColorRes.permission_denied_color));
            cameraStatusView.setText(getString(StringRes.camera_permission_denied));
        }
    }

    /**
     * The intent is built before the context check. If the fragment has no context, nothing is
     * launched and null is returned instead of Unit.INSTANCE. The click lambda discards the return
     * value either way.
     */
    private Unit openAppSettings() {
        Intent intent = PermissionUtil.buildAppSettingsIntent(false, 1, null);
        Context context = getContext();
        if (context == null) return null;
        context.startActivity(intent);
        return Unit.INSTANCE;
    }


    /**
     * Holds no members. Its public constructor takes a marker argument and delegates to the
     * private one, which is how the static Companion field is created.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

}
