/*
 * Loads images through Glide from web URLs, local file paths or resource ids, either into an
 * ImageView, to a listener, or synchronously as a File, Drawable or Bitmap. Each string or id is
 * first turned into a Uri by the private getUri overloads, and the public set and load overloads
 * funnel into one private set or load that builds the Glide request. Requests are bound to the
 * application context stored by init, so init must run before any load, download or clear(). The
 * one shared instance is reached through get.
 */
package cn.velverio.component.media.image;

import resources.DimenRes;

import R.LazySingleton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import util.Preconditions;
import util.UrlUtils;

import cn.velverio.component.log.FtLog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

/**
 * 图片加载工具;
 */
public final class ImageLoader {
    private static final String TAG = "ImageLoader";

    public static ImageLoader get() {
        // Passes null because the singleton's argument type is Void; create below is where the
        // instance is built.
        return sSingleton.get(null);
    }
    private static final LazySingleton<ImageLoader, Void> sSingleton = new LazySingleton<ImageLoader, Void>() {
        @Override
        protected ImageLoader create(Void arg) {
            return new ImageLoader();
        }
    };

    /**
     * ImageView显示图片时的定制参数;
     */
    public static final class Options {
        /** 占位图片; */
        public int PlaceholderResId = DimenRes.imagePlaceholder;
        /** 加载出错时展示的图片; */
        public int ErrResId = DimenRes.imageError;
        public boolean JustCover = false;
        /** 禁用动画; */
        public boolean DisableAnimation = false;
    }

    /**
     * 当图片已经加载完成后的回调;
     */
    public interface ImageLoadListener {
        void onImageFailed(Exception ex);

        void onImageLoaded(Drawable result);
    }

    /**
     * 将加载结果通过ImageLoadListener回调;
     */
    final class DrawableTarget extends SimpleTarget<Drawable> {
        /**
         * Held weakly, so a listener that only this target keeps alive can be collected before the
         * load ends, and then no callback runs at all.
         */
        private final WeakReference<ImageLoadListener> mListenerRef;

        public DrawableTarget(final int width, final int height, final WeakReference<ImageLoadListener> listener) {
            super(width, height);

            mListenerRef = listener;
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            // Glide hands over only an error drawable, so a generic Exception is built for the
            // listener; the real cause of the failure is not passed on.
            super.onLoadFailed(errorDrawable);

            if (mListenerRef != null) {
                ImageLoadListener listener = mListenerRef.get();
                if (listener != null) {
                    listener.onImageFailed(new Exception("load failed."));
                }
            }
        }

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
            // The transition argument is ignored; the finished drawable goes to the listener as it
            // is.
            if (mListenerRef != null) {
                ImageLoadListener listener = mListenerRef.get();
                if (listener != null) {
                    listener.onImageLoaded(resource);
                }
            }
        }
    }

    /** 应用context; */
    private Context mAppContext;
    /** 默认的展示参数; */
    private final Options mDefaultOptions = new Options();

    /**
     * 初始化;
     *
     * @param context context
     */
    public final void init(Context context) {
        FtLog.i(TAG, "init the image loader.");
        Preconditions.check(context != null, "init context is null.");
        // Keeps the application context, so the singleton's later requests hold no Activity.
        mAppContext = context.getApplicationContext();
    }

    /**
     * 下载url对应的图片到磁盘;
     * 注意:此处是同步的；
     *
     * @param url url
     * @return 下载得到的文件，失败时为null；
     */
    public final File download(final String url) {
        // Only strings that UrlUtils accepts as URLs are fetched; local paths and resource Uri
        // strings, which getUri handles elsewhere, return null here.
        if ((!TextUtils.isEmpty(url)) && UrlUtils.isUrl(url)) {
            try {
                // downloadOnly stores the source at its original size in Glide's disk cache, and
                // get() blocks the calling thread until the File is ready or the load fails.
                return Glide.with(mAppContext).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
            } catch (InterruptedException e) {
                FtLog.e(TAG, "download()," , e);
                return null;
            } catch (ExecutionException e) {
                FtLog.e(TAG, "download()," , e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 生成图片下载文件名;
     *
     * @param url url
     * @return url . hashCode()
     */
    public final String generateDownloadImageName(final String url) {
        Preconditions.check(!TextUtils.isEmpty(url));

        // hashCode can be negative, so a name may start with a minus sign, such as "-42".
        return String.valueOf(url.hashCode());
    }

    /**
     * 获取加载图片后生成的Drawable对象;
     * 主线程调用此方法会导致阻塞;
     *
     * @param url url
     * @return Drawable
     */
    public final Drawable getDrawable(final String url) {
        // SIZE_ORIGINAL on both axes asks Glide for the image at its source size, with no
        // downsampling.
        return getDrawable(url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    /**
     * 获取加载图片后生成的Drawable对象;
     * 主线程调用此方法会导致阻塞;
     *
     * @param url url
     * @param width 宽;
     * @param height 高;
     * @return Drawable
     */
    public final Drawable getDrawable(final String url, final int width, final int height) {
        Preconditions.check(!TextUtils.isEmpty(url));

        try {
            // Unlike download, this goes through getUri, so a local file path or resource Uri
            // string also works; get() waits for the decoded Drawable, and an interruption or a
            // failed load both give null.
            return Glide.with(mAppContext)
                    .load(getUri(url))
                    .into(width, height)
                    .get();
        } catch (InterruptedException e) {
            FtLog.e(TAG, "getDrawable()," , e);
            return null;
        } catch (ExecutionException e) {
            FtLog.e(TAG, "getDrawable()," , e);
            return null;
        }
    }

    /**
     * 获取加载图片后生成的Bitmap对象;
     * 主线程调用此方法会导致阻塞;
     *
     * @param url url
     * @return Bitmap
     */
    public final Bitmap getBitmap(final String url) {
        return getBitmap(url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }

    /**
     * 获取加载图片后生成的Bitmap对象;
     * 主线程调用此方法会导致阻塞;
     *
     * @param url url
     * @param width 宽;
     * @param height 高;
     * @return Bitmap
     */
    public final Bitmap getBitmap(final String url, final int width, final int height) {
        Preconditions.check(!TextUtils.isEmpty(url));

        try {
            // asBitmap makes Glide decode to a Bitmap rather than a Drawable; otherwise the
            // request matches getDrawable, including null on failure.
            return Glide.with(mAppContext)
                    .asBitmap()
                    .load(getUri(url))
                    .into(width, height)
                    .get();
        } catch (InterruptedException e) {
            FtLog.e(TAG, "getDrawable()," , e);
        } catch (ExecutionException e) {
            FtLog.e(TAG, "getDrawable()," , e);
        }
        return null;
    }

    /**
     * 加载图片到ImageView上;
     *
     * @param uri uri
     * @param view ImageView
     */
    public final void set(final String uri, final ImageView view) {
        set(uri, view, mDefaultOptions);
    }

    /**
     * 加载图片到ImageView上;
     *
     * @param resId res id
     * @param view ImageView
     */
    public final void set(final int resId, final ImageView view) {
        set(resId, view, mDefaultOptions);
    }

    /**
     * 根据特定的参数设置图片;
     *
     * @param url url
     * @param view ImageView
     * @param options 选项
     */
    public final void set(final String url, final ImageView view, final Options options) {
        Preconditions.check(!TextUtils.isEmpty(url));

        set(getUri(url), view, options);
    }

    /**
     * 根据特定的参数设置图片;
     *
     * @param resId res id
     * @param view ImageView
     * @param options 选项
     */
    public final void set(final int resId, final ImageView view, final Options options) {
        // Resource id 0 is rejected before a resource Uri is built from it.
        Preconditions.check(resId != 0);

        set(getUri(resId), view, options);
    }

    /**
     * 加载图片，并通过ImageLoadListener返回可被View进行显示的Drawable;
     *
     * @param resId 资源ID;
     * @param listener ImageLoadListener
     */
    public final void load(final int resId, final ImageLoadListener listener) {
        load(resId, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, listener);
    }

    /**
     * 加载图片，并通过ImageLoadListener返回可被View进行显示的Drawable;
     *
     * @param url 指向图片存储位置的资源Uri或用于获得磁盘上文件位置的Url;
     * @param listener ImageLoadListener
     */
    public final void load(final String url, final ImageLoadListener listener) {
        load(url, Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL, listener);
    }

    /**
     * 加载图片，并通过ImageLoadListener返回可被View进行显示的Drawable;
     *
     * @param resId 资源ID;
     * @param width 图片宽;
     * @param height 图片高;
     * @param listener ImageLoadListener
     */
    public final void load(final int resId, final int width, final int height, final ImageLoadListener listener) {
        Preconditions.check(resId != 0);
        load(getUri(resId), width, height, listener);
    }

    /**
     * 加载图片，并通过ImageLoadListener返回可被View进行显示的Drawable;
     *
     * @param url 指向图片存储位置的资源Uri或用于获得磁盘上文件位置的Url;
     * @param width 图片宽;
     * @param height 图片高;
     * @param listener 回调;
     */
    public final void load(final String url, final int width, final int height, final ImageLoadListener listener) {
        Preconditions.check(!TextUtils.isEmpty(url));
        load(getUri(url), width, height, listener);
    }

    /**
     * 清理内存;
     */
    public final void clear() {
        // clearMemory empties Glide's memory cache and bitmap pool; Glide requires this call on
        // the main thread.
        Glide.get(mAppContext).clearMemory();
        System.gc();
        System.gc();
    }

    /**
     * 清理ImageView上的图片请求;
     *
     * @param view View
     */
    public final void clear(final ImageView view) {
        // Cancels any pending load on the view and releases the image Glide set on it.
        Glide.with(view.getContext()).clear(view);
    }

    private final void set(final Uri uri, final ImageView view, final Options options) {
        // mDefaultOptions is one shared instance, so changing its fields changes every later call
        // that omits options; the placeholder shows while loading and ErrResId replaces it on
        // failure.
        if (options.DisableAnimation) {
            Glide.with(mAppContext)
                    .load(uri)
                    .placeholder(options.PlaceholderResId)
                    .error(options.ErrResId)
                    .dontAnimate()
                    .into(view);
        } else {
            Glide.with(mAppContext)
                    .load(uri)
                    .placeholder(options.PlaceholderResId)
                    .error(options.ErrResId)
                    .into(view);
        }
    }

    private ImageLoader() {
    }

    private final void load(final Uri uri, final int width, final int height, final ImageLoadListener listener) {
        // The target is neither returned nor kept, so this request cannot be cancelled through
        // ImageLoader; width and height pass straight to the target, with SIZE_ORIGINAL meaning no
        // resize.
        Glide.with(mAppContext)
                .load(uri)
                .into(new DrawableTarget(width, height, new WeakReference<>(listener)));
    }

    private final Uri getUri(final String url) {
        if (UrlUtils.isUrl(url)) {
            return Uri.parse(url);
        } else {
            // 文件存在时，需要对文件路径进行处理
            final File file = new File(url);
            if (file.exists() && file.isFile()) {
                return Uri.fromFile(file);
            } else {
                return Uri.parse(url);
            }
        }
    }

    private final Uri getUri(final int resId) {
        return Uri.parse("android.resource://" + mAppContext.getPackageName() + "/" + resId);
    }
}
