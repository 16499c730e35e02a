package cn.velverio.setting.activity;

import app.activity.BaseActivity;

/**
 * Permission management page.
 */
public class ManagePermissionsActivity extends BaseActivity {
}
