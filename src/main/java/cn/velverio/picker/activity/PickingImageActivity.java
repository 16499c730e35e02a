package cn.velverio.picker.activity;

import app.activity.BaseActivity;

/**
 * 图片选取Activity类
 */
public class PickingImageActivity extends BaseActivity {
}
