package cn.velverio.token.activity;

import app.activity.BaseActivity;
import app.token.fragment.BindFragment;

/**
 * Bind page; it is also started with a plain intent that names no fragment.
 */
public class BindActivity extends BaseActivity {

    @Override
    protected Class getInitialFragmentClass() {
        return BindFragment.class;
    }
}
