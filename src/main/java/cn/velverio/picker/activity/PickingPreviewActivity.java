package cn.velverio.picker.activity;

import base.BaseActivity;

/**
 * 图片选取预览Activity类
 */
public class PickingPreviewActivity extends BaseActivity {
}
