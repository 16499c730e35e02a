package cn.velverio.picker.activity;

import base.BaseActivity;

/**
 * 图片选取Activity类
 */
public class PickingImageActivity extends BaseActivity {
}
