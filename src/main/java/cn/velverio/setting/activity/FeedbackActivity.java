package cn.velverio.setting.activity;

import app.activity.BaseActivity;

/**
 * Feedback page.
 */
public class FeedbackActivity extends BaseActivity {
}
