package cn.velverio.token.activity;

import app.activity.BaseActivity;

/**
 * Expired QR code page.
 */
public class QRCodeExpiredActivity extends BaseActivity {
}
