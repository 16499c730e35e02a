package cn.velverio.qrcode.activity;

import app.activity.BaseActivity;

/**
 * 二维码扫描界面
 */
public class QRCodeScannerActivity extends BaseActivity {
}
