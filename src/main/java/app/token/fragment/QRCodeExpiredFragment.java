/*
 * Page with two buttons: back goes back, and rescan opens QRCodeScannerFragment and then finishes
 * this page. It is registered to QRCodeExpiredActivity, and onCreateView applies the window style
 * before it inflates the layout and wires both buttons to onClick.
 */
package app.token.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.activity.BaseFragment;
import app.common.CommonParams;
import app.common.NavigationUtils;
import app.qrcode.ui.QRCodeScannerFragment;

import cn.velverio.token.activity.QRCodeExpiredActivity;

import resources.IdRes;
import resources.LayoutRes;

public class QRCodeExpiredFragment extends BaseFragment implements View.OnClickListener {
    static {
        BaseFragment.registerRoute(QRCodeExpiredFragment.class, QRCodeExpiredActivity.class);
    }

    private final void onBackClick() {
        goBack();
    }

    private final void onRebindClick() {
        NavigationUtils.navigateToPage(QRCodeScannerFragment.class, this, null);
        // finish() follows the navigation, so this page does not stay open behind the scanner.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Clicks from views other than the two buttons are ignored.
        int viewId = view.getId();
        if (viewId == IdRes.expiredBack) {
            onBackClick();
        } else if (viewId == IdRes.expiredRescan) {
            onRebindClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Makes the same applyWindowStyle call with false as BindConfirmFragment.
        CommonParams.applyWindowStyle(getActivity(), false);
        View view = inflater.inflate(LayoutRes.qrcodeExpiredFragment, null);
        view.findViewById(IdRes.expiredBack).setOnClickListener(this);
        view.findViewById(IdRes.expiredRescan).setOnClickListener(this);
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
