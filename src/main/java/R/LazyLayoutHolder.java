package R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A generic holder class for lazily initialized views from XML layouts.
 * <p>
 * This class encapsulates an Android {@link android.view.View}
 * that is only inflated on demand.
 */
public abstract class LazyLayoutHolder {
    protected Context context;
    protected View view;

    /**
     * Constructs a LazyLayoutHolder using the given context.
     *
     * @param context The context used for view inflation.
     */
    public LazyLayoutHolder(Context context) {
        this.context = context;
    }

    /**
     * Inflates the view from the specified layout resource if it hasn't been inflated yet.
     * Calls {@link #onViewInflated()} after inflation.
     *
     * @param layoutId The layout resource ID to inflate.
     * @return The inflated or cached view.
     */
    public View inflateView(int layoutId) {
        // Only the first call inflates. Later calls ignore layoutId and return the cached view, so
        // onViewInflated runs at most once per holder.
        if (view == null) {
            // With a null root, the root's layout_* attributes are not applied until the view is
            // added to a parent.
            this.view = LayoutInflater.from(context).inflate(layoutId, null);
            onViewInflated();
        }
        return view;
    }

    /**
     * Called immediately after the view has been inflated.
     */
    protected abstract void onViewInflated();

    /**
     * Called to bind data or initialize content.
     *
     * @param data The data used to populate the view.
     */
    public abstract void bind(Object data);

    /**
     * Called to update view content based on updated data.
     *
     * @param data The updated data.
     */
    public abstract void refresh(Object data);
}
