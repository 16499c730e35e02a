/*
 * Shows the About screen: a version label, the device model, a link text and tappable rows, each
 * routed by one click handler to a browser page, the app-market entry or a no-op. The logo carries
 * a hidden gesture: taps are counted in static fields, so the count survives recreated fragments,
 * and enough taps inside a short window launch the page that AppContextHolder supplies. The static
 * block registers the activity that hosts this fragment. The toolbar gets a fixed height and a
 * title resource.
 */
package app.setting;

import resources.DimenRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.common.NavigationUtils;
import app.device.DeviceProvider;
import app.util2.Launcher;
import app.util2.PlatformUtils;
import app.util2.StringUtils;

import cn.velverio.setting.activity.AboutActivity;

import app.activity.BaseFragment;
import app.core.AppContextHolder;
import config.Statistics;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    private View cookiesItem;
    private View scoreItem;
    private View declareItem;
    private TextView versionText;
    private TextView deviceText;
    private TextView linkText;
    /**
     * Tap counter and first-tap timestamp for the logo gesture; being static, they are shared by
     * every instance and kept across fragment recreation.
     */
    private static int mCount;
    private static long mFirstTime;
    /**
     * Number of logo taps needed within the window; read only through getClickThreshold.
     */
    private static int mClickThreshold = 5;

    static {
        // Runs once at class load, so the route to the hosting activity exists before any
        // navigation to this class.
        registerRoute(AboutFragment.class, AboutActivity.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(LayoutRes.about_framgent_layout, null);
        versionText = contentView.findViewById(IdRes.about_version);
        // Builds the label as the about_version text followed by "(V", the version name and ")";
        // with version name 2.3.1 the label ends in "(V2.3.1)".
        versionText.setText(StringUtils.concat(getString(StringRes.about_version), "(V", PlatformUtils.getVersionName(getContext()), ")"));
        deviceText = contentView.findViewById(IdRes.about_equip);
        // The about_device string is a format pattern whose placeholder receives the model name.
        deviceText.setText(String.format( getString(StringRes.about_device), DeviceProvider.getModel()));
        linkText = contentView.findViewById(IdRes.short_tv);
        cookiesItem = contentView.findViewById(IdRes.item_cookies);
        scoreItem = contentView.findViewById(IdRes.item_score);
        declareItem = contentView.findViewById(IdRes.item_declare);
        View item_privacy = contentView.findViewById(IdRes.item_privacy);
        View item_wx = contentView.findViewById(IdRes.item_wx);
        cookiesItem.setOnClickListener(this);
        scoreItem.setOnClickListener(this);
        declareItem.setOnClickListener(this);
        // Privacy and wx rows are hidden, and only the three rows and the link text get this
        // fragment as listener.
        item_privacy.setVisibility(View.GONE);
        item_wx.setVisibility(View.GONE);
        linkText.setVisibility(View.VISIBLE);
        linkText.setOnClickListener(this);

        View logo = contentView.findViewById(IdRes.logo);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 3秒 内 连续 点击 5次
                if (0 == getClickCount()) {
                    setFirstClickTime(System.currentTimeMillis());
                }
                setClickCount(getClickCount() + 1);
                long currentTime = System.currentTimeMillis();
                // Example: taps at 0, 0.5, 1, 1.5 and 2 s reach 5 at 2000 ms, which is within 3000
                // ms, so the page opens and the count resets. If the fifth tap comes at 3500 ms
                // instead, the else branch clears the count, and that tap does not start a new
                // window; the next tap does.
                if (currentTime - getFirstClickTime() <= 3 * 1000) {
                    if (getClickCount() >= getClickThreshold()) {
                        Launcher.start(getActivity(), AppContextHolder.getEasterEggPage());
                        setClickCount(0);
                    }
                } else {
                    setClickCount(0);
                }
            }
        });
        return contentView;
    }

    /**
     * Package-private static accessors over the shared tap state; the logo listener reads and
     * writes only through them.
     */
    static int getClickThreshold() {
        return mClickThreshold;
    }

    static int getClickCount() {
        return mCount;
    }

    static long getFirstClickTime() {
        return mFirstTime;
    }

    static void setClickCount(int count) {
        mCount = count;
    }

    static void setFirstClickTime(long firstTime) {
        mFirstTime = firstTime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; a click on a view with any other id does nothing.
        int id = v.getId();
        if (id == IdRes.item_cookies) {
            onCookiesClick();
        } else if (id == IdRes.item_score) {
            openMarket();
        } else if (id == IdRes.item_declare) {
            openDeclarePage();
        } else if (id == IdRes.item_privacy) {
            openPrivacyPage();
        } else if (IdRes.short_tv == id) {
            // Opens the browser with a bundle of the URL from Statistics and the home_via_url
            // title.
            NavigationUtils.navigateToBrowser(AboutFragment.this, NavigationUtils.buildBundle(Statistics.getUrl("202011221"), getString(StringRes.home_via_url)));
        }
    }

    private void onCookiesClick() {
    }

    private void openMarket() {
        // Opens the market details for this app's own package name.
        NavigationUtils.navigateToMarketDetails(AboutFragment.this, AppContextHolder.getPackageName());
    }

    private void openDeclarePage() {
        // Opens BrowserFragment with the declaration URL and the about_declare title;
        // openPrivacyPage follows the same pattern for the privacy page.
        NavigationUtils.navigateToPage(BrowserFragment.class, AboutFragment.this,
                NavigationUtils.buildBundle(Statistics.getUrl("202010712"), getString(StringRes.about_declare)));

    }
    private void openPrivacyPage() {
        NavigationUtils.navigateToPage(BrowserFragment.class, AboutFragment.this,
                NavigationUtils.buildBundle(Statistics.getUrl("202010713"), getString(StringRes.about_privacy)));
    }


    @Override
    protected void initToolbar() {
        super.initToolbar();
        setToolbarHeight(DimenRes.buttonToolBarHeight);
        setTitleRes(StringRes.about_actiobar_text);
    }

}
