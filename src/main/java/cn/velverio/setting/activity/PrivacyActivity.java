package cn.velverio.setting.activity;

import app.activity.BaseActivity;

/**
 * Privacy settings page.
 */
public class PrivacyActivity extends BaseActivity {
}
