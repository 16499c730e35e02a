/*
 * Shows the stored tokens with their one-time codes, recomputing them every second from server
 * time alongside a countdown to the end of each 30-second window. On show it loads tokens from
 * TokenStore on a background TaskExecutor task. After 500 ms it either sends the pending bind
 * request taken from the arguments or asks the presenter to check the stored tokens. Expired-token
 * events from the event bus remove matching local tokens and list their uids in a dialog;
 * dismissing that dialog reloads the list and opens BindActivity if none remain. Background tasks
 * hand UI work back through runOnUiThreadSafely; the code refresh starts in onShow and stops in
 * onPause.
 */
package app.token.fragment;

import app.privacy.PrivacyPopHelper;
import app.privacy.PrivacyPopHelper2;
import app.privacy.TokenBindHelper;
import app.privacy.TokenRequestHelper;

import app.util.FakeTokenResponses;

import app.common.CommonParams;
import app.common.EventBusUtil;
import app.common.NavigationUtils;

import app.setting.SettingFragment;

import resources.R;

import app.activity.BaseFragment;

import app.dialog.AlertDialogBuilder;

import adapter.TokenAdapter;

import store.ConfigStore;
import store.TokenStore;

import app.core.AppContextHolder;

import stats.StatsReporter;

import otp.OtpGenerator;

import app.utils.RsaCipher;
import app.utils.SyncTimeHelper;

import scheduler.TaskScheduler;

import task.Task;
import task.TaskExecutor;

import app.event.ActionEvent;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import cn.velverio.component.event.IEvent;
import cn.velverio.component.event.Subscribe;
import cn.velverio.component.event.ThreadMode;
import cn.velverio.component.log.FtLog;
import cn.velverio.core.db.cacheable.TokenCacheable;
import cn.velverio.core.db.cacheable.TokenExtraInfoCacheable;
import cn.velverio.token.activity.BindActivity;
import cn.velverio.token.activity.TokenActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TokenFragment extends BaseFragment {

    // registers TokenActivity as the host of this fragment
    static {
        registerRoute(TokenFragment.class, TokenActivity.class);
    }

    /**
     * These views are inflated once in onCreateView and kept, so they stay valid when the
     * fragment's view is requested again.
     */
    private View rootView;
    private TextView progressText;
    private ProgressBar progressBar;
    private View unbindTipsView;
    private View contentView;
    private ListView listView;
    /**
     * Backing list handed to the adapter; showTokenList clears and refills this same object, and
     * updateAuthCodes writes each entry's current code into it.
     */
    private List<TokenCacheable> tokenList;
    private TokenAdapter adapter;
    private Presenter presenter;
    /**
     * The current token-clean dialog, kept so a newer one can replace it and so onHide and onShow
     * can dismiss and re-show it.
     */
    private AlertDialogBuilder dialog;

    /**
     * Set by onHide when it dismisses a visible dialog; it stops the dismiss listener from
     * reloading and makes onShow re-show the dialog instead.
     */
    private boolean dialogPendingShow = false;
    private boolean bindFromQrcode = false;
    /**
     * Pending bind request read from the arguments; both values are cleared after one bind
     * attempt, so later onShow calls fall back to presenter.loadTokens.
     */
    private String pendingNiuniuId;
    private String pendingQrcodeSig;
    private TokenEventProcessor eventProcessor;

    private final int refreshIntervalMs = 1 * 1000;
    /**
     * Used as the modulus for the countdown in updateAuthCodes.
     */
    private final int codePeriodSeconds = 30; /*动态码有效期是固定的*/
    /**
     * Non-null only while the refresh job is scheduled; start and stop test it so the job is never
     * scheduled twice.
     */
    AuthCodeUpdateTask authCodeTask;


    /**
     * Runs on a background task. If either pending value is empty, it only checks the stored
     * tokens; otherwise it shows a loading dialog and sends a single bind request.
     */
    private void checkAndBindToken() {
        TaskExecutor.getInstance().execute(new Task.Callback() {
            @Override
            public Object execute(Task.Context context) {
                FtLog.i("TokenFragment", "checkRequestBindToken");
                if (TextUtils.isEmpty(pendingNiuniuId) || TextUtils.isEmpty(pendingQrcodeSig)) {
                    presenter.loadTokens();
                    return null;
                }

                FtLog.i("TokenFragment", "checkRequestBindToken --> no empty");
                showLoadingDialog();
                // Error and success both end with loadTokens. Success also reloads the list and
                // shows the bind success dialog.
                TokenBindHelper.DefaultBindCallback callback = new TokenBindHelper.DefaultBindCallback(TokenFragment.this, new TokenBindHelper.ConfirmListener() {
                    @Override
                    public void onError() {
                        reloadData();
                        presenter.loadTokens();
                    }

                    @Override
                    public void onSuccess() {
                        onBindFinished();
                        presenter.loadTokens();
                    }
                });
                TokenBindHelper.getInstance().bindWithLimit(callback, pendingNiuniuId, pendingQrcodeSig, bindFromQrcode);
                // Cleared right after the call so the same request is not sent again on the next
                // onShow.
                pendingNiuniuId = null;
                pendingQrcodeSig = null;
                return null;
            }
        });

    }

    private void reloadData() {
        refreshUi();
    }

    /**
     * Reloads the list with reportResult set, which marks the user as bound and reports the count,
     * then shows the success dialog on the UI thread.
     */
    private void onBindFinished() {
        refreshUi();
        loadTokenList(true, false);
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                showBindSuccessDialog();
            }
        });
    }

    /**
     * Called from onCreate; without arguments the pending values stay null and no bind is
     * attempted.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        // Bundle.getBoolean yields false when the key is absent.
        bindFromQrcode = arguments.getBoolean("extra_bind_from_qrcode");
        // The bind request passed on by BindConfirmFragment, in the order bindWithLimit takes them.
        pendingNiuniuId = arguments.getString("extra_niuniu_id");
        pendingQrcodeSig = arguments.getString("extra_qrcode_sig");
    }

    private void showBindSuccessDialog() {
        FtLog.i("TokenFragment", "showBindSuccessDialog");

        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(getString(R.string.token_bind_success_title));
        builder.setMessage(getString(R.string.token_bind_success_message));

        // Logged-in users get a hint and an action that opens token enabling and leaves this page
        // when that navigation returns true; other users get only a confirm button.
        if (CommonParams.isLoggedIn(getContext())) {
            builder.setHint(getString(R.string.token_bind_success_hint));
            builder.setPositiveText(getString(R.string.token_bind_success_action));
            builder.setPositiveAction(getMainHandler(), new Runnable() {
                @Override
                public void run() {
                    if (NavigationUtils.navigateToEnableToken(TokenFragment.this)) {
                        navigateBack();
                    }
                }
            });
        } else {
            builder.setPositiveText(getString(R.string.token_confirm));
        }

        // Not cancelable, so the dialog closes only through its button.
        builder.setCancelable(false);
        builder.show();
    }

    private void showTokenCleanDialog(List<String> uidList) {
        FtLog.i("TokenFragment", "showTokenCleanDialog: " + uidList);
        // Nothing was removed, so no dialog is shown.
        if (uidList.isEmpty()) {
            return;
        }
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached by the time this runs on the UI thread.
                if (getActivity() == null) {
                    return;
                }

                // Only one clean dialog is kept; an earlier one is dismissed before it is
                // replaced.
                if (dialog != null) {
                    dialog.dismiss();
                }

                dialog = new AlertDialogBuilder(getActivity());
                dialog.setTitle(getString(R.string.token_clean_title));
                // Joins the uids with ", ", for example ["a", "b"] gives "a, b".
                String joinedUserId = "";
                for (String uid : uidList) {
                    if (!TextUtils.isEmpty(joinedUserId)) {
                        joinedUserId = joinedUserId + ", ";
                    }
                    joinedUserId += uid;
                }
                dialog.setMessage(String.format(AppContextHolder.getString(R.string.token_clean_message), joinedUserId));
                dialog.setButtonText(getString(R.string.token_confirm));
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A dismiss caused by onHide sets dialogPendingShow first and so skips
                        // this. A dismiss by the user reloads the list without reporting and opens
                        // BindActivity if no tokens remain.
                        if (!dialogPendingShow) {
                            loadTokenList(false, true);
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Each entry is a Pair of uid and token id. For each pair it looks for an extra info with the
     * same uid and token id. If one matches and the uid still has stored tokens, it removes them,
     * records the uid and stops scanning for that pair. Example: pairs (u1,t1) and (u2,t9) against
     * infos (u1,t1) and (u2,t2) remove only u1, and the dialog lists "u1".
     */
    private void removeExpiredTokens(List tokenInfoList) {
        FtLog.i("TokenFragment", "dealExpiredToken: " + tokenInfoList);

        TaskExecutor.getInstance().execute(new Task.Callback() {
            @Override
            public Object execute(Task.Context context) {
                List<TokenExtraInfoCacheable> tokenInfoCacheableList = TokenStore.getExtraInfos();

                List<String> cleanedUidList = new ArrayList<>();
                for (Pair pair : (List<Pair>) tokenInfoList) {
                    String uid = (String) pair.first;
                    String tokenId = (String) pair.second;

                    for (TokenExtraInfoCacheable element : tokenInfoCacheableList) {
                        if (!TextUtils.equals(uid, element.getNiuniuId())) {
                            continue;
                        }
                        if (!TextUtils.equals(tokenId, element.getTokenId())) {
                            continue;
                        }
                        if (TokenStore.countByUid(uid) <= 0) {
                            FtLog.w("TokenFragment", "dealExpiredToken: seed not found, uid = " + uid);
                            continue;
                        }

                        TokenStore.removeByUid(uid);
                        cleanedUidList.add(uid);
                        FtLog.i("TokenFragment", "dealExpiredToken: uid=" + uid + ", tokenId=" + tokenId);
                        break;
                    }
                }

                // Called even when nothing was removed; showTokenCleanDialog returns early on an
                // empty list.
                showTokenCleanDialog(cleanedUidList);
                return null;
            }
        });
    }

    /**
     * Reads the config on a background task and swaps the content for the unbind tips until the
     * close button has stored a non-empty hide value.
     */
    private void checkUnbindTips() {
        TaskExecutor.getInstance().execute(new Task.Callback() {
            @Override
            public Object execute(Task.Context context) {
                String hide = ConfigStore.getString("config_unbind_tips_hide");
                if (TextUtils.isEmpty(hide)) {
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            unbindTipsView.setVisibility(View.VISIBLE);
                            contentView.setVisibility(View.GONE);
                        }
                    });
                }
                return null;
            }
        });
    }

    /**
     * reportResult marks the user as bound and reports the token count; bindIfEmpty sends the user
     * to BindActivity and leaves this page when no tokens are stored.
     */
    private void loadTokenList(boolean reportResult, boolean bindIfEmpty) {
        TaskExecutor.getInstance().execute(new Task.Callback() {
            @Override
            public Object execute(Task.Context context) {
                List<TokenCacheable> tokenCacheableList = TokenStore.getTokens();

                if (tokenCacheableList != null) {
                    // Only the first token's uid becomes the current uid; a null or empty list
                    // leaves it unchanged.
                    for (TokenCacheable tokenCacheable : tokenCacheableList) {
                        AppContextHolder.currentUid = tokenCacheable.getNiuniuId();
                        break;
                    }
                }

                showTokenList(tokenCacheableList);

                if (reportResult) {
                    PrivacyPopHelper.INSTANCE.setBoundEver(true);
                    StatsReporter.report(10212, String.valueOf(tokenCacheableList != null ? tokenCacheableList.size() : 0));
                }

                if (bindIfEmpty && (tokenCacheableList == null || tokenCacheableList.isEmpty())) {
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), BindActivity.class);
                            // With CLEAR_TASK, the task that BindActivity starts in is cleared
                            // first, so BindActivity becomes its root.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getActivity().startActivity(intent);
                            navigateBack();
                        }
                    });
                }
                return null;
            }
        });
    }


    /**
     * Schedules the job with no initial delay, repeating every refreshIntervalMs under a fixed
     * tag; a call while it is already running does nothing.
     */
    private void startAuthCodeUpdate() {
        if (authCodeTask == null) {
            authCodeTask = new AuthCodeUpdateTask(this);
            TaskScheduler.getInstance().schedule("TokenFragment_update_auth_code_task_tag", 0L, refreshIntervalMs, authCodeTask);
        }
    }

    /**
     * Cancels by the same tag; onPause calls this, so codes stop refreshing while paused.
     */
    private void stopAuthCodeUpdate() {
        if (authCodeTask != null) {
            authCodeTask = null;
            TaskScheduler.getInstance().cancel("TokenFragment_update_auth_code_task_tag");
        }
    }

    /**
     * Holds the fragment only through a weak reference, so the scheduler does not keep the
     * fragment from being garbage-collected; each run passes the code update to the fragment's
     * post.
     */
    private static class AuthCodeUpdateTask extends TaskScheduler.Job {
        WeakReference<TokenFragment> ownerRef = new WeakReference<>(null);

        private AuthCodeUpdateTask(TokenFragment fragment) {
            this.ownerRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            TokenFragment fragment = ownerRef.get();
            // Stops when the job is cancelled or the fragment has been collected.
            if (isCancelled() || fragment == null) {
                return;
            }

            fragment.post(new Runnable() {
                @Override
                public void run() {
                    fragment.updateAuthCodes();
                }
            });
        }
    }

    /**
     * update the user's interface
     */
    private void updateAuthCodes() {
        // Until a non-empty list has been shown, neither the codes nor the countdown are updated.
        if (tokenList == null || tokenList.isEmpty()) {
            return;
        }
        for (TokenCacheable tokenCacheable : tokenList) {
            // The decrypted seed is cached on the entry, so decryption runs once per loaded entry;
            // an entry whose decryption yields null is skipped and keeps its old code.
            if (tokenCacheable.getBytes() == null) {
                tokenCacheable.setBytes(RsaCipher.decrypt(tokenCacheable.getSeed()));
            }

            if (tokenCacheable.getBytes() == null) {
                FtLog.w("TokenFragment",
                        "updateAuthCode --> tokenCacheable.getInitCode() == null --> decodeAes failed. --> uid : " + tokenCacheable.getNiuniuId());
                continue;
            }

            long nowMs = AppContextHolder.getServerTimeMs();
            // Codes are derived from server time, and the returned values are concatenated in
            // order, so {4, 0, 7} becomes "407".
            int[] otpArray = OtpGenerator.generate(tokenCacheable.getBytes(), nowMs, 0);
            StringBuffer sb = new StringBuffer();
            for (int otp : otpArray) {
                sb.append(String.valueOf(otp));
            }
            tokenCacheable.setToken(sb.toString());
        }

        // Remaining seconds in the current window: at server second 1,000,012, 1,000,012 % 30 =
        // 22, so 8 remain; the value runs from 30 down to 1 and is never 0.
        long secondsSinceEpoch = AppContextHolder.getServerTimeMs() / 1000L;
        updateProgress(codePeriodSeconds - secondsSinceEpoch % codePeriodSeconds);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the countdown to the UI thread; narrowing to int keeps the value because it lies
     * between 1 and 30.
     */
    private void updateProgress(long remainingseconds) {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress((int) remainingseconds);
                progressText.setText(String.format(AppContextHolder.getString(R.string.token_countdown_format), String.valueOf((int) remainingseconds)));
            }
        });
    }

    /**
     * Refills the existing tokenList in place so the adapter keeps the same list object, with a
     * null dataList leaving it empty. It then computes codes at once instead of waiting for the
     * next tick.
     */
    private void showTokenList(List dataList) {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                if (tokenList == null) {
                    tokenList = new ArrayList<>();
                } else {
                    tokenList.clear();
                }
                if (dataList != null) {
                    tokenList.addAll(dataList);
                }
                adapter.setData(tokenList);
                adapter.notifyDataSetChanged();

                updateAuthCodes();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        CommonParams.reset();
        return true;
    }

    /**
     * Dismisses a visible clean dialog and records that it did, so onShow re-shows the same dialog
     * instead of reloading.
     */
    @Override
    protected void onHide() {
        if (dialog != null && dialog.isShowing()) {
            dialogPendingShow = true;
            dialog.dismiss();
        }
    }

    @Override
    protected void setupActionBar() {
        super.setupActionBar();
        setTitleRes(R.string.token_title);
        setTitleBarText(R.string.token_menu_label);
    }

    @Override
    protected void onTitleBarButtonClick(View view) {
        NavigationUtils.navigateToPage(SettingFragment.class, this, null);
    }

    @Override
    protected void onShow() {
        // Each onShow restarts the code refresh that onPause stops.
        startAuthCodeUpdate();
        // While a dialog is re-shown, neither the reload nor the bind check runs; dismissing the
        // dialog triggers the reload later.
        if (dialogPendingShow) {
            dialogPendingShow = false;
            dialog.show();
        } else {
            loadTokenList(false, false);
            // The bind check is posted 500 ms after the list load is started.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndBindToken();
                }
            }, 500);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event processor and presenter are created only when null, while the arguments are
        // read on every onCreate.
        if (eventProcessor == null) {
            eventProcessor = new TokenEventProcessor();
        }
        if (presenter == null) {
            presenter = new Presenter();
        }
        readArguments();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated once and reused. On later calls it is first detached from its old
        // parent, because a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_token, null);
            progressText = rootView.findViewById(R.id.countdown_text);
            progressBar = rootView.findViewById(R.id.countdown_progress);
            unbindTipsView = rootView.findViewById(R.id.unbind_tips);
            contentView = rootView.findViewById(R.id.token_content);

            rootView.findViewById(R.id.unbind_tips_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unbindTipsView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    // The stored value makes checkUnbindTips keep the tips hidden from then on.
                    TaskExecutor.getInstance().execute(new Task.Callback() {
                        @Override
                        public Object execute(Task.Context context) {
                            ConfigStore.setString("config_unbind_tips_hide", "YES");
                            return null;
                        }
                    });

                }
            });

            listView = rootView.findViewById(R.id.token_list);
            adapter = new TokenAdapter(getContext());
            listView.setAdapter(adapter);
            // Runs only on first inflation, when the view references above have just been set.
            checkUnbindTips();
        } else {
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so expired-token events are handled only while
        // the fragment is resumed.
        EventBusUtil.unregister(eventProcessor);
        stopAuthCodeUpdate();
    }

    @Override
    public void onResume() {
        super.onResume();

        PrivacyPopHelper2.INSTANCE.showPrivacyPopIfNeeded(getActivity());
        EventBusUtil.register(eventProcessor);
        SyncTimeHelper.getInstance().syncTime();
    }

    private final class TokenEventProcessor implements IEvent {
        TokenEventProcessor() {
            FtLog.i("TokenFragment", "TokenEventProcessor: " + this);
        }

        @Subscribe(threadMode = ThreadMode.MainThread)
        public void onEvent(ActionEvent event) {
            // Only action type 0 is handled; its Data is the list of uid and token-id pairs that
            // removeExpiredTokens expects, and other types are ignored.
            switch (event.actionType) {
                case 0: {
                    if (event.Data != null) {
                        removeExpiredTokens((List) event.Data);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private final class Presenter {
        private TokenRequestHelper requestHelper = new TokenRequestHelper();

        Presenter() {
            FtLog.i("TokenFragment", "Presenter(): " + this);
        }

        /**
         * Runs on a background task and sends only real, seeded entries to checkTokenValid.
         * Example: infos for u1 with a seed, u2 without one, and a mock id lead to u2's records
         * being removed and only u1 being checked.
         */
        public void loadTokens() {
            TaskExecutor.getInstance().execute(new Task.Callback() {
                @Override
                public Object execute(Task.Context context) {
                    List<TokenExtraInfoCacheable> tokenInfoList = TokenStore.getExtraInfos();
                    List<TokenExtraInfoCacheable> realInfoList = new ArrayList<>();
                    for (TokenExtraInfoCacheable cacheable : tokenInfoList) {

                        if (TextUtils.isEmpty(TokenStore.getSeedByUid(cacheable.getNiuniuId()))) { //if there is no token for extra, clean the extra
                            TokenStore.removeByUid(cacheable.getNiuniuId());
                            continue;
                        }
                        if (FakeTokenResponses.isMockAppId(cacheable.getNiuniuId())) { //skip fake token
                            continue;
                        }

                        realInfoList.add(cacheable);
                    }

                    requestHelper.checkTokenValid(realInfoList);
                    return null;
                }
            });
        }
    }
}
