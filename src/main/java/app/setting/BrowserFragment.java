/*
 * Shows a web page in an embedded WebView. The URL and title are read from the fragment arguments
 * in onCreate. In onCreateView, cookies are synced, JavaScript, DOM storage, the user agent and
 * the clients are set, and then the URL is loaded. Links open inside the same view, an SSL error
 * asks the user whether to cancel or proceed, and the back key first walks the WebView history.
 */
package app.setting;

import resources.ColorRes;
import resources.DimenRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.CookieSync;
import app.common.UserAgentUtil;

import cn.velverio.component.log.FtLog;
import cn.velverio.setting.activity.BrowserActivity;

import app.activity.BaseFragment;
import app.core.AppContextHolder;

public class BrowserFragment extends BaseFragment {

    static {
        registerRoute(BrowserFragment.class, BrowserActivity.class);
    }

    private final String tag = "BrowserFragment";
    private WebView webView;
    private String url;

    private String title;

    /**
     * Static accessor for the fragment's WebView; it is null until onCreateView has run.
     */
    static WebView getWebView(BrowserFragment fragment) {
        return fragment.webView;
    }

    /**
     * Reads the "extra_url" and "extra_title" keys; with no arguments bundle both stay null.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("extra_url");
            title = bundle.getString("extra_title");
        }
    }
    @Override
    protected void initToolbar() {
        super.initToolbar();
        // Uses the title passed in, and falls back to the about_version resource when the title is
        // null or empty.
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        } else {
            setTitleRes(StringRes.about_version);
        }
        setToolbarHeight(DimenRes.buttonToolBarHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments here so that url is set before onCreateView loads it.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Syncs cookies before the page load below, so the first request can carry them.
        CookieSync.instance.syncCookie();

        View contentView = inflater.inflate(LayoutRes.fragment_browser, null);
        webView = contentView.findViewById(IdRes.webView);
        // 支持接受中文
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.setBackgroundColor(AppContextHolder.getColor(ColorRes.gray_f5f4f9));
        webView.getSettings().setJavaScriptEnabled(true);
        UserAgentUtil.setWebViewUserAgent(webView.getSettings());

        webView.setWebViewClient(new BrowserWebViewClient());
        // 启用 DOM 存储
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());


        // 加载网页
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            // With no URL the view stays blank and only a warning is logged.
            FtLog.w(tag, "onCreateView --> mTargetUrl is null");
        }
        return contentView;
    }

    // 作用：在自己的WebView中加载链接，不使用系统自带的浏览器
    private class BrowserWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation loads in this WebView, and returning true stops the default
            // handling.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            FtLog.i(tag, String.format("onReceivedSslError ： %s", view.getUrl()));
            AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage(StringRes.about_secret)
                    .setNegativeButton(StringRes.about_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    }).setPositiveButton(StringRes.about_agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            }).create().show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back steps through the page history first; only when there is none does the key go
            // to the base class.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
       return super.onKeyDown(keyCode, event);
    }

}
