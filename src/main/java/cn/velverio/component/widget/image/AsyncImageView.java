/*
 * Shows images through ImageLoader, passing one Options object that the setters fill with
 * placeholder, error image, animation and JustCover settings. Setters only change that object, so
 * they affect loads started after them. Both URI loads and positive resource ids go through
 * ImageLoader.get().set with this view as the target.
 */
package cn.velverio.component.widget.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.velverio.component.media.image.ImageLoader;

/**
 * 异步图片显示控件
 */
public class AsyncImageView extends ImageView {
	/**
	 * One instance per view, reused for every load.
	 */
	final private ImageLoader.Options options = new ImageLoader.Options();

	public AsyncImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * 默认图片
	 */
	public final void setDefaultImageResource(final int resource) {
		options.PlaceholderResId = resource;
	}

	/**
	 * 失败图片
	 */
	public final void setFailedImageResource(final int resource) {
		options.ErrResId = resource;
	}

	/**
	 * 开启动画支持
	 */
	public final void setAsyncAnimation(final boolean animation) {
		// Options stores the inverse flag, so passing true clears DisableAnimation.
		options.DisableAnimation = !animation;
	}

	/**
	 * 设置JustCover加载选项
	 */
	public final void setAsyncJustCover(final boolean justCover) {
		options.JustCover = justCover;
	}

	/**
	 * 异步请求图片数据
	 */
	public final void setAsyncImage(String uri) {
		// A null or empty URI starts no request and leaves the current image unchanged.
		if (TextUtils.isEmpty(uri)) return;
		ImageLoader.get().set(uri, this, options);
	}

	@Override
	public void setImageResource(int resId) {
		if (resId <= 0) {
			// 无效资源id时清空图片
			setImageDrawable(null);
		} else {
			// Positive ids are loaded through ImageLoader instead of the ImageView default, so the
			// same options apply to them.
			ImageLoader.get().set(resId, this, options);
		}
	}
}
