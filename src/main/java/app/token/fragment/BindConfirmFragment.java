/*
 * Confirmation page for binding by QR code, registered to open in BindConfirmActivity. onCreate
 * reads the niuniuId, nickname and QR signature from the arguments, onCreateView inflates the
 * layout and wires both buttons, and each onResume fills the labels and fetches the QR image.
 * Confirming sends the signature and id on to TokenFragment when a token exists, or to
 * ActivateFragment when none does, and then closes this page.
 */
package app.token.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import account.TokenManager;
import activate.ActivateFragment;
import app.activity.BaseFragment;
import app.core.AppContextHolder;
import callback.ImageUrlCallback;
import app.common.CommonParams;
import app.common.NavigationUtils;

import cn.velverio.component.log.FtLog;
import cn.velverio.component.widget.image.AsyncImageView;
import cn.velverio.token.activity.BindConfirmActivity;

import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import stats.StatsReporter;

public class BindConfirmFragment extends BaseFragment implements View.OnClickListener {
    static {
        BaseFragment.registerRoute(BindConfirmFragment.class, BindConfirmActivity.class);
    }

    private String niuniuId;
    private String nickname;
    private AsyncImageView qrImage;
    private TextView niuniuIdView;
    private TextView nicknameView;
    private String qrcodeSig;

    /**
     * Static accessor the image callback's inner Runnable uses to reach qrImage.
     */
    static AsyncImageView getQrImage(BindConfirmFragment fragment) {
        return fragment.qrImage;
    }

    private final void onBindConfirmClick() {
        // Both the signature and the id must be non-empty. Otherwise only a warning is logged, but
        // the stats report and finish() below still run.
        if (!TextUtils.isEmpty(this.qrcodeSig) && !TextUtils.isEmpty(this.niuniuId)) {
            TokenManager tokenManager = TokenManager.getInstance();
            // Both branches pass the same three extras and differ only in the target page.
            if (tokenManager.hasToken()) {
                Bundle args = new Bundle();
                args.putBoolean("extra_bind_from_qrcode", true);
                args.putString("extra_qrcode_sig", this.qrcodeSig);
                args.putString("extra_niuniu_id", this.niuniuId);
                NavigationUtils.navigateToPage(TokenFragment.class, this, args);
            } else {
                Bundle args2 = new Bundle();
                args2.putBoolean("extra_bind_from_qrcode", true);
                args2.putString("extra_qrcode_sig", this.qrcodeSig);
                args2.putString("extra_niuniu_id", this.niuniuId);
                NavigationUtils.navigateToPage(ActivateFragment.class, this, args2);
            }
        } else {
            FtLog.w("BindConfirmFragment", "onBindConfirmClick --> 异常逻辑");
        }
        StatsReporter.report(10209);
        finish();
    }

    private final void onCancelClick() {
        goBack();
    }

    private final void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // A missing key leaves its field null, which the isEmpty checks in updateViews and
            // onBindConfirmClick treat as empty.
            this.niuniuId = args.getString("extra_niuniu_id");
            this.nickname = args.getString("extra_nickname");
            this.qrcodeSig = args.getString("extra_qrcode_sig");
        }
    }

    private final void updateViews() {
        // The id label and the image fetch both depend on niuniuId; with an empty id neither runs,
        // and this code sets no image.
        if (!TextUtils.isEmpty(this.niuniuId)) {
            this.niuniuIdView.setText(String.format(getString(StringRes.niuniuIdFormat), this.niuniuId));
            final ImageUrlCallback callback = new ImageUrlCallback() {
                @Override
                public void onImageUrl(String imageUrl) {
                    // The image is set through AppContextHolder.runOnUiThread rather than inside
                    // the callback, because Android views must be touched on the UI thread.
                    AppContextHolder.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BindConfirmFragment.getQrImage(BindConfirmFragment.this).setAsyncImage(imageUrl);
                        }
                    });
                }
            };
            CommonParams.fetchImageUrl(this.niuniuId, callback);
        }
        if (!TextUtils.isEmpty(this.nickname)) {
            this.nicknameView.setText(this.nickname);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == IdRes.bindConfirmCancel) {
            onCancelClick();
        } else if (viewId == IdRes.bindConfirmOk) {
            onBindConfirmClick();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so the fields are filled before onResume uses them.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        CommonParams.applyWindowStyle(getActivity(), false);
        // The root is inflated without a parent, so its layout_ attributes are not applied as
        // layout params.
        View view = inflater.inflate(LayoutRes.bindConfirmFragment, null);
        this.qrImage = view.findViewById(IdRes.bindConfirmImage);
        this.nicknameView = view.findViewById(IdRes.bindConfirmNickname);
        this.niuniuIdView = view.findViewById(IdRes.bindConfirmNiuniuId);
        view.findViewById(IdRes.bindConfirmCancel).setOnClickListener(this);
        view.findViewById(IdRes.bindConfirmOk).setOnClickListener(this);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this page sets the labels again and requests the
        // image again.
        updateViews();
    }
}
