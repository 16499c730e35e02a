package cn.velverio.token.activity;

import app.activity.BaseActivity;

/**
 * Bind confirmation page.
 */
public class BindConfirmActivity extends BaseActivity {
}
