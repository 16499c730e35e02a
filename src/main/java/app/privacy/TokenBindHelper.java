/*
 * Binds a trading token to an account: a scanned QR code is parsed and sent to a confirm page, and
 * bindWithLimit then requests a token seed from the server inside a TaskExecutor task. The
 * singleton generates one RSA key pair; its public key goes with the bind request as Base64 of a
 * PEM block, and its private key decrypts the returned token_seed before TokenStore saves it.
 * Results reach a BindCallback, and DefaultBindCallback turns errors into a toast, a
 * ConfirmListener call and, for scanned codes, a jump to the expired-code page. Local error codes
 * are -998 for the bind limit and -999 for any unusable response.
 */
package app.privacy;

import R.LazySingleton;

import resources.StringRes;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.common.CommonParams;
import app.common.NavigationUtils;
import app.token.fragment.BindConfirmFragment;
import app.token.fragment.QRCodeExpiredFragment;
import app.util.FakeTokenResponses;
import app.util.NetRetryHelper;
import app.util2.Launcher;
import app.util2.Md5Utils;
import app.util2.PlatformUtils;
import util.UrlUtils;
import app.utils.RsaCipher;

import cn.velverio.component.log.FtLog;

import task.Task;
import task.TaskExecutor;

import http.HttpHelper;
import http.RequestMsg;
import http.ResponseMsg;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppContextHolder;

import config.Statistics;

import store.TokenStore;

import app.activity.BaseFragment;

public final class TokenBindHelper {
    /**
     * Raw LazySingleton whose argument is ignored; the helper, and with it the key pair, is
     * created once, so every bind request uses the same pair.
     */
    private static final LazySingleton INSTANCE_HOLDER = new LazySingleton() {
        @Override
        protected Object create(Object arg) {
            return new TokenBindHelper();
        }
    };

    private RsaCipher keyPair;
    /**
     * Binds are refused locally once TokenStore.getBindCount reaches this value, e.g. with 5
     * tokens already stored the next request gets code -998 and no network call.
     */
    private final int maxBindCount = 5;
    public static abstract class BindCallback {
        public abstract void onSuccess();
        /**
         * gotFromScan tells whether the qrcode signature came from a scan, the same flag sent as
         * qrcode_sig_source.
         */
        public abstract void onError(int code, String msg, boolean gotFromScan);

    }

    public interface ConfirmListener {
        void onError();
        void onSuccess();
    }

    /**
     * The cast is needed because INSTANCE_HOLDER uses the raw LazySingleton type; its
     * double-checked locking makes concurrent first calls share one instance.
     */
    public static TokenBindHelper getInstance() {
        return (TokenBindHelper) INSTANCE_HOLDER.get(null);
    }

    public static class DefaultBindCallback extends BindCallback {
        private BaseFragment host;
        private ConfirmListener listener;
        public DefaultBindCallback(BaseFragment host, ConfirmListener callback) {
            this.host = host;
            this.listener = callback;
        }
        /**
         * Success is passed on as listener.onSuccess, and any non-zero error as listener.onError.
         */
        @Override
        public void onSuccess() {
            if (listener != null) {
                listener.onSuccess();
            }
        }

        @Override
        public void onError(int code, String msg, boolean gotFromScan) {
            // Code 0 is only logged; there is no toast and no listener call.
            if (code == 0) {
                FtLog.w("TokenBindHelper", "processErrorCode --> errorCode.0.success");
            } else {
                Launcher.showToast(AppContextHolder.getAppContext(), msg);
                FtLog.w("TokenBindHelper", "processErrorCode --> errorCode : " + code + " errorMsg : " + msg);
                if (listener != null) {
                    listener.onError();
                }
                // For scanned codes, any error except -4 replaces the host page with the
                // expired-code page; -998 never navigates because bindWithLimit passes gotFromScan
                // as false. The navigation goes through runOnUiThreadSafely since onError can be
                // called from the task that bindWithLimit runs.
                if(gotFromScan && code != -4){
                    if (host != null) {
                        host.runOnUiThreadSafely(new Runnable() {
                            @Override
                            public void run() {
                                NavigationUtils.navigateToPage(QRCodeExpiredFragment.class, host, null);
                                host.finish();
                            }
                        });
                    }
                }
            }

        }


    }


    /**
     * Writes the public key as a PEM block and returns Base64 of that PEM text, so the value is a
     * single line; returns null when nothing was written, for example after an IOException.
     */
    private String buildPublicKeyPem() {
        StringWriter stringWriter = new StringWriter();
        PemWriter pemWriter = new PemWriter(stringWriter);
        try {
            pemWriter.writeObject(new PemObject("PUBLIC KEY", keyPair.publicKey.getEncoded()));
            pemWriter.flush();
            pemWriter.close();
        } catch (IOException ex) {
            FtLog.w("TokenBindHelper", "IOException");
            ex.printStackTrace();
        }
        if (TextUtils.isEmpty(stringWriter.toString())) {
            FtLog.w("TokenBindHelper", "writer.toString is empty");
            return null;
        }
        return Base64.toBase64String(stringWriter.toString().getBytes());
    }

    private TokenBindHelper(){
        // The key pair is generated in the constructor, so the first getInstance call bears the
        // cost of RSA key generation.
        initKeyPair();
    }

    private void initKeyPair(){
        keyPair = new RsaCipher();
        keyPair.generateKeyPair();
    }

    /**
     * 提交绑定值token_seed到服务器
     *
     * @param callback 回调接口
     */
    private void requestTokenBind(final BindCallback callback, final String niuniuId, String qrcodeSig, boolean gotFromScan) {
        // The request goes out through requestSync, so this method waits for the response on the
        // calling thread; bindWithLimit calls it inside a TaskExecutor task.
        RequestMsg node = new RequestMsg();

        Bundle params = new Bundle();
        params.putString("uid", niuniuId);
        params.putString("os_ver", String.valueOf(PlatformUtils.getSdkVersion()));
        params.putString("device_type", PlatformUtils.getPlatformName());
        // vendor_id is the MD5 hex of the SDK version and the platform name joined as one string.
        params.putString("vendor_id", Md5Utils.md5Hex(PlatformUtils.getSdkVersion() + PlatformUtils.getPlatformName()));
        // May be null when PEM output failed; the request is still sent.
        params.putString("public_key", buildPublicKeyPem());
        params.putString("qrcode_sig", qrcodeSig);
        // 1 marks a signature from a scan, 2 any other source.
        params.putString("qrcode_sig_source", gotFromScan ? "1" : "2");
        node.uri = RequestMsg.createUri(Statistics.PATH_TOKEN_BIND, params);
        node.headers = CommonParams.getHeaders();
        // For an id that FakeTokenResponses recognises, a canned response replaces the network
        // call.
        ResponseMsg responseMsg = FakeTokenResponses.isMockAppId(niuniuId) ?
                FakeTokenResponses.fakeTokenResponse()
                : HttpHelper.getInstance().requestSync(node);


        NetRetryHelper.INSTANCE.handleResponse(
                Statistics.PATH_TOKEN_BIND,
                node,
                responseMsg,
                params,
                new HttpHelper.ResponseCallback() {
                    @Override
                    public void onResponse(ResponseMsg responseMsg) {
                        // The response handed on by handleResponse may be null; that case, like
                        // every unreadable one, ends in the -999 fallback at the bottom.
                        if (responseMsg != null) {
                            FtLog.i("TokenBindHelper", "requestTokenBind --> responseMsg != null");
                            if (responseMsg.body != null) {
                                FtLog.i("TokenBindHelper", "onResponse not null");

                                JSONObject jsonObj = null;
                                try {
                                    // A body that is not JSON is only logged and leaves jsonObj
                                    // null, which also leads to the -999 fallback.
                                    jsonObj = new JSONObject(responseMsg.body.toString());
                                } catch (JSONException e) {
                                    FtLog.w("TokenBindHelper", "onBindConfirmClick --> JSOException RESULT : " + responseMsg.body.toString() + " --> exception : " + e);
                                    e.printStackTrace();
                                }

                                if (jsonObj != null) {
                                    JSONObject result = jsonObj.optJSONObject("result");
                                    // A result object takes precedence; error is read only when
                                    // result is absent.
                                    if(result != null){
                                        String tokenSeedStr = result.optString("token_seed");

                                        // The private key decrypts token_seed (the mock id's
                                        // canned seed is only percent-encoded), then
                                        // RsaCipher.encrypt wraps it for storage. Both the
                                        // raw and the wrapped value must be non-empty.
                                        String seed = RsaCipher.encrypt(FakeTokenResponses.isMockAppId(niuniuId) ?
                                                Uri.decode(tokenSeedStr).getBytes() : keyPair.decryptWithPrivateKey(tokenSeedStr));
                                        if (TextUtils.isEmpty(tokenSeedStr) || TextUtils.isEmpty(seed)) {
                                            FtLog.w("TokenBindHelper", "onResponse --> TextUtils.isEmpty(tokenSeedStr) || TextUtils.isEmpty(seed)");
                                        } else {
                                            // addSeed must return a positive id to count as
                                            // success; any other value falls through to the -999
                                            // fallback.
                                            long id = TokenStore.addSeed(niuniuId, seed);
                                            if (id > 0) {
                                                String tokenId = result.optString("token_id");
                                                // token_id is optional: success is reported without
                                                // it, but then no token id is saved.
                                                if (!TextUtils.isEmpty(tokenId)) {
                                                    FtLog.i("TokenBindHelper", "requestTokenBind: " + niuniuId + " - " + tokenId);
                                                    TokenStore.updateTokenId(niuniuId, tokenId);
                                                }
                                                if (callback != null) {
                                                    callback.onSuccess();
                                                }
                                                // This return skips the fallback below. Only this
                                                // success path and an error with a code return
                                                // early; every other path reaches the fallback.
                                                return;
                                            } else {
                                                FtLog.w("TokenBindHelper", "onResponse --> TokenStore.addSeed(niuniuId, seed) !> 0");
                                            }

                                        }
                                    }
                                    else {
                                        JSONObject errorJson = jsonObj.optJSONObject("error");
                                        if(errorJson != null) {
                                            String errorCode = errorJson.optString("error_code");
                                            String errorMsg = errorJson.optString("error_msg");
                                            // An error object with an empty error_code counts as
                                            // no error information and reaches the fallback.
                                            if (!TextUtils.isEmpty(errorCode)) {
                                                int code = Integer.valueOf(errorCode);
                                                if (callback != null) {
                                                    callback.onError(code, errorMsg, gotFromScan);
                                                }
                                                return;
                                            }
                                        }
                                        else
                                        {
                                            FtLog.w("TokenBindHelper", "onResponse --> errorJson == null");
                                        }
                                    }
                                }
                            }
                        }
                        // 兜底 统一回调错误码
                        if (callback != null) {
                            // Fallback for a null response or body, non-JSON text, an empty or
                            // undecryptable seed, a failed store, or an error without a code: code
                            // -999 with the network error text.
                            callback.onError(-999, AppContextHolder.getString(StringRes.network_error), gotFromScan);
                        }

                    }
                });
    }

    /**
     * 检查绑定数量上限后发起绑定请求
     *
     * @param callback 绑定结果回调接口
     */
    public void bindWithLimit(final BindCallback callback, final String niuniuId, String qrcodeSig, boolean gotFromScan) {
        // The limit check and the bind request both run inside the task, so every callback comes
        // from wherever the executor runs it, not from the caller.
        TaskExecutor.getInstance().execute(new Task.Callback() {
            @Override
            public Object execute(Task.Context context) {
                if (TokenStore.getBindCount() >= maxBindCount){
                    if (callback != null){
                        // The limit message is formatted with maxBindCount; gotFromScan is false
                        // here, so DefaultBindCallback stays on the current page.
                        callback.onError(-998, String.format(AppContextHolder.getString(StringRes.bind_limit_reached), maxBindCount), false);
                    }
                }
                else{
                    requestTokenBind(callback, niuniuId, qrcodeSig, gotFromScan);
                }
                return null;
            }
        });
    }

    /**
     * 处理二维码扫描结果
     *
     * @param fragment 当前fragment页面，用于跳转
     * @param result   二维码扫描结果，解码
     * @return 是否是有效的令牌绑定二维码，true：是，false：不是
     */
    public boolean handleQRCodeResult(BaseFragment fragment, String result) {
        FtLog.i("TokenBindHelper", "handleQRCodeResult --> result : " + result);

        String decoded;
        try {
            // The whole scan is decoded first, so %XX escapes become characters and '+' becomes a
            // space before the prefix check. A malformed escape, such as a lone '%', makes the
            // scan no bind code.
            decoded = URLDecoder.decode(result,  "UTF-8");

        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            FtLog.e("TokenBindHelper", "handleQRCodeResult --> " + e);
            return false;
        }
        // An empty result, for example from an empty scan, is not a bind code.
        if(!TextUtils.isEmpty(decoded)){
            String baseUrl = UrlUtils.getBaseUrl(decoded);

            // Two prefixes are accepted: the first is compared with the base URL from getBaseUrl,
            // the second with the whole decoded text.
            if (baseUrl.startsWith(Statistics.PREFIX_TRADE_TOKEN) || decoded.startsWith(Statistics.PREFIX_TRADE_TOKEN2)){
                Map<String, String> map = CommonParams.parseParams(decoded);
                // Parameter a becomes the account id, b the nickname and d the qrcode signature; a
                // and d are required, while a missing b is passed on as null.
                String niuniuId = map.get("a");
                String nickname = map.get("b");
                String qrcode_sig = map.get("d");

                if(TextUtils.isEmpty(niuniuId) || TextUtils.isEmpty(qrcode_sig)){
                    FtLog.w("TokenBindHelper", "handleQRCodeResult --> TextUtils.isEmpty(niuniuId) || TextUtils.isEmpty(qrcode_sig)");
                    return false;
                }
                Bundle params = new Bundle();
                params.putString("extra_niuniu_id", niuniuId);
                params.putString("extra_nickname", nickname);
                params.putString("extra_qrcode_sig", qrcode_sig);
                // Only navigates to the confirm page with these extras; no bind request is sent
                // from here.
                NavigationUtils.navigateToPage(BindConfirmFragment.class, fragment, params);
                return true;
            } else {
                FtLog.w("TokenBindHelper", "handleQRCodeResult --> url not tradetoken");
            }

        }
        else{
            FtLog.w("TokenBindHelper", "handleQRCodeResult --> TextUtils.isEmpty(url)");
        }
        return false;
    }

}
