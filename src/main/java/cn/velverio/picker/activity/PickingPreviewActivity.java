package cn.velverio.picker.activity;

import app.activity.BaseActivity;

/**
 * 图片选取预览Activity类
 */
public class PickingPreviewActivity extends BaseActivity {
}
