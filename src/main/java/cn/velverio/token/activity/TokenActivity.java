package cn.velverio.token.activity;

import app.activity.BaseActivity;

/**
 * Token code page.
 */
public class TokenActivity extends BaseActivity {
}
