package cn.velverio.setting.activity;

import app.activity.BaseActivity;

/**
 * Settings page.
 */
public class SettingActivity extends BaseActivity {
}
