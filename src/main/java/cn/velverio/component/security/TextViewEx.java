package cn.velverio.component.security;

import android.content.Context;

import cn.velverio.component.base.IKeepOffConfuse;

/**
 * TextView
 */
public final class TextViewEx implements IKeepOffConfuse {

	/**
	 * 获取text view数据
	 */
	public static native int getTextViewExRes(Context context, long timestamp);
}
