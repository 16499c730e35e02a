package cn.velverio.token.activity;

import android.os.Bundle;

import app.activity.BaseActivity;
import app.common.CallerPackageManager;
import app.token.fragment.LaunchFragment;

/**
 * Launcher entry, and the page the trader app starts with the bind extras.
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected Class getInitialFragmentClass() {
        return LaunchFragment.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started with extras means started by the trader app; it is kept so that enabling the
        // token can jump back to it.
        if (getIntent().getExtras() != null) {
            CallerPackageManager.saveBindCaller(this);
        }
    }
}
