package cn.velverio.setting.activity;

import app.activity.BaseActivity;

/**
 * About page.
 */
public class AboutActivity extends BaseActivity {
}
