package cn.velverio.setting.activity;

import app.activity.BaseActivity;

/**
 * Web page.
 */
public class BrowserActivity extends BaseActivity {
}
