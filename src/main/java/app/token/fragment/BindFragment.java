/*
 * Entry page for binding, registered to BindActivity, with links to the agreement and privacy
 * pages, a check action and a start button. Start opens QRCodeScannerFragment directly, unless
 * PrivacyPopHelper reports isBoundEver; in that case its bind dialog is shown first, and the page
 * moves on only when the callback receives true. The title bar depends on the extra_from_setting
 * argument, and each resume asks PrivacyPopHelper2 to show its privacy pop if it is needed.
 */
package app.token.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.activity.BaseFragment;
import app.common.NavigationUtils;
import app.privacy.PrivacyPopHelper;
import app.privacy.PrivacyPopHelper2;
import app.qrcode.ui.QRCodeScannerFragment;
import app.setting.SettingFragment;

import cn.velverio.token.activity.BindActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import resources.DimenRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import stats.StatsReporter;

public class BindFragment extends BaseFragment implements View.OnClickListener {
    static {
        BaseFragment.registerRoute(BindFragment.class, BindActivity.class);
    }

    /**
     * Stays false when there are no arguments or the key is absent.
     */
    private boolean fromSetting = false;

    static void proceed(BindFragment fragment) {
        fragment.openNextPage();
    }

    private final void onAgreementClick() {
        // The agreement and privacy pages differ only in the id string and title passed to
        // buildWebBundle.
        Bundle args = NavigationUtils.buildWebBundle("1015005", StringRes.agreementTitle);
        NavigationUtils.navigateToBrowser(this, args);
    }

    private final void onBindClick() {
        PrivacyPopHelper privacyPopHelper = PrivacyPopHelper.INSTANCE;
        if (privacyPopHelper.isBoundEver()) {
            // The dialog reports back through this Function1; proceed is the static bridge the
            // anonymous class uses to reach the private openNextPage.
            privacyPopHelper.showBindDialog(this, new Function1() {
                public Unit onCheckResult(Boolean allGranted) {
                    if (allGranted.booleanValue()) {
                        BindFragment.proceed(BindFragment.this);
                        // A false result leaves the user on this page; both paths return null as
                        // the Unit result.
                        return null;
                    }
                    return null;
                }

                @Override
                public Object invoke(Object obj) {
                    return onCheckResult((Boolean) obj);
                }
            });
        } else {
            openNextPage();
        }
    }

    private final void onCheckClick() {
        // Stat 10203 is reported only when navigateToBindToken returns true.
        if (NavigationUtils.navigateToBindToken(this)) {
            StatsReporter.report(10203);
        }
    }

    private final void onPrivacyClick() {
        Bundle args = NavigationUtils.buildWebBundle("1015006", StringRes.privacyTitle);
        NavigationUtils.navigateToBrowser(this, args);
    }

    private final void openNextPage() {
        NavigationUtils.navigateTo(QRCodeScannerFragment.class, this);
        // 10206 is reported on both routes into the scanner, the direct one and the one through
        // the dialog.
        StatsReporter.report(10206);
    }

    private final void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            this.fromSetting = args.getBoolean("extra_from_setting", false);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        setPageTitle(StringRes.bindTitle);
        // From settings the title bar gets an icon and the method returns early; otherwise it
        // shows the settings text. Either way, onTitleBarButtonClick opens SettingFragment.
        if (this.fromSetting) {
            setTitleBarIcon(DimenRes.titleBarLeft);
            return;
        }
        setTitleBarText(StringRes.settingsText);
    }

    @Override
    protected void onTitleBarButtonClick(View view) {
        NavigationUtils.navigateToPage(SettingFragment.class, this, null);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == IdRes.bindAgreement) {
            onAgreementClick();
        } else if (viewId == IdRes.bindPrivacy) {
            onPrivacyClick();
        } else if (viewId == IdRes.bindCheck) {
            onCheckClick();
        } else if (viewId == IdRes.bindStart) {
            onBindClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(LayoutRes.bindFragment, null);
        view.findViewById(IdRes.bindPrivacy).setOnClickListener(this);
        view.findViewById(IdRes.bindStart).setOnClickListener(this);
        view.findViewById(IdRes.bindAgreement).setOnClickListener(this);
        view.findViewById(IdRes.bindCheck).setOnClickListener(this);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PrivacyPopHelper2.INSTANCE.showPrivacyPopIfNeeded(getActivity());
    }
}
