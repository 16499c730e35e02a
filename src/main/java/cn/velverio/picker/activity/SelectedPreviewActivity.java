package cn.velverio.picker.activity;

import app.activity.BaseActivity;

/**
 * 已选图片预览Activity类
 */
public class SelectedPreviewActivity extends BaseActivity {
}
