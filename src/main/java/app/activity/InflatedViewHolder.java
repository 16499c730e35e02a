package app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 利用 View 打包布局的持有类。
 *
 * @see HostCallbacks
 */
public abstract class InflatedViewHolder implements HostCallbacks.HostState {

    protected final View view;

    /**
     * 创建一个 {@code InflatedViewHolder} 持有该布局。
     *
     * @param context    应用上下文
     * @param res        要打包的布局 Id
     * @param callbacks  相关联的回调类
     */
    public InflatedViewHolder(Context context, int res, HostCallbacks callbacks) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a null root, the root LayoutParams declared in the layout are not applied.
        view = inflater.inflate(res, null);

        // This runs before subclass field initializers, so initView may use view but not fields a
        // subclass initializes itself.
        initView();
        callbacks.getActionBarController().setCustomView(view);
    }

    /**
     * 调用此方法来初始化持有的布局信息。
     */
    protected abstract void initView();

    /**
     * 调用此方法来释放持有的布局信息。
     */
    public abstract void release();
}
