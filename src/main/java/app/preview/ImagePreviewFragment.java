/*
 * Shows the ImageItem list from the fragment arguments as swipeable pages, with a position counter
 * in the subtitle and a title-bar action that deletes the current image after confirmation.
 * loadImages builds the adapter once from the arguments. On later loads it reattaches that adapter
 * at the page saved in onPause, so deletions survive view re-creation. On back, the adapter's
 * current list is returned with RESULT_OK, and deleting the last image triggers that same exit.
 */
package app.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.activity.BaseFragment;
import app.core.AppContextHolder;
import app.dialog.AlertDialogBuilder;
import app.model.ImageItem;

import cn.velverio.component.widget.image.PhotoView;
import cn.velverio.picker.activity.SelectedPreviewActivity;

import resources.DimenRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 图片浏览界面
 *
 */
public final class ImagePreviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    static {
        registerRoute(ImagePreviewFragment.class, SelectedPreviewActivity.class);
    }

    /**
     * 保存PagerAdapter, 再次加载时复用
     */
    private ImagePagerAdapter adapter;
    private ViewPager viewPager;
    private int savedPosition; //保存当前页, onPause()时保存

    //更新滑动信息
    private void updateCounterText() {
        // For example, current item 0 of 5 shows 1/5; this needs both viewPager and adapter to be
        // set.
        setSubTitle((viewPager.getCurrentItem() + 1) + "/" + adapter.getCount());
    }

    @Override
    public boolean onBackPressed() {
        final Intent it = new Intent();
        if (adapter != null) {
            // This is the adapter's own list, so deletions made here reach the caller; with no
            // adapter the result carries no list but is still RESULT_OK.
            it.putParcelableArrayListExtra("key_img_list", adapter.getImages());
        }
        setResult(Activity.RESULT_OK, it);
        return super.onBackPressed();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTopOffset(DimenRes.topOffset);
        setBottomOffset(DimenRes.bottomOffset);
        // The title-bar button is the delete button (onRightButtonClick -> showDeleteDialog).
        setRightButtonText(StringRes.deleteConfirm);
    }

    @Override
    protected void showDeleteDialog(View v) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getContext());
        builder.setTitle(getString(StringRes.deleteTitle));
        builder.setMessage(getString(StringRes.deleteMessage));
        builder.setNegativeText(getString(StringRes.deleteCancel));
        builder.setPositiveText(getString(StringRes.deleteConfirm));
        // Removes whichever page is current when the action runs, not when the dialog opened.
        builder.setPositiveAction(getMainHandler(), new Runnable() {
            public void run() {
                if (viewPager != null && adapter != null) {
                    int index = viewPager.getCurrentItem();
                    adapter.removeImage(index);
                }
            };
        });
        builder.show();
    }

    @Override
    protected void loadImages() {
        if (adapter == null) {
            //第一次加载
            Bundle args = getArguments();
            // Missing arguments or an empty list close the screen and leave adapter null, so the
            // next load reads the arguments again.
            if (args == null) {
                onBackPressed();
                return;
            }
            ArrayList tmps = args.getParcelableArrayList("key_img_list");
            if (tmps == null || tmps.isEmpty()) {
                onBackPressed();
                return;
            }
            ArrayList images = new ArrayList<>();
            // Each element is cast to ImageItem, so any other Parcelable in the list throws
            // ClassCastException.
            for (Object obj : tmps) {
                images.add((ImageItem) obj);
            }
            // getInt returns 0 when the key is absent, which opens the first image.
            int index = args.getInt("key_current_index");
            adapter = new ImagePagerAdapter(getActivity(), images);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(index);
            updateCounterText();
        } else if (viewPager != null && adapter.getCount() > 0) {
            //再次加载, 恢复上次的位置
            viewPager.setAdapter(adapter);
            // savedPosition is written in onPause, so re-creation returns to the last page shown;
            // an adapter emptied by deletions is not reattached.
            viewPager.setCurrentItem(savedPosition);
            updateCounterText();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view returned by super is discarded and this layout is inflated without a parent.
        View view = inflater.inflate(LayoutRes.fragmentImagePreview, null);
        viewPager = (ViewPager) view.findViewById(IdRes.viewPager);
        // The listener only refreshes the counter, on each scroll-state change.
        viewPager.setOnPageChangeListener(this);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (viewPager != null) {
            savedPosition = viewPager.getCurrentItem();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        updateCounterText();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Keeps its own mutable image list and a stack of detached page views for reuse.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList images;
        private LayoutInflater inflater;
        private Stack recycledViews;

        public ImagePagerAdapter(Context context, ArrayList images) {
            // Null arguments fall back to the application context and an empty list, so getCount
            // never sees null.
            if (context == null) {
                context = AppContextHolder.getAppContext();
            }

            if (images == null) {
                images = new ArrayList();
            }

            this.context = context;
            this.images = images;
            this.inflater = LayoutInflater.from(context);
            this.recycledViews = new Stack();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            if (view != null) {
                container.removeView(view);
                // Detached pages are kept so that instantiateItem can reuse them instead of
                // inflating new ones.
                recycledViews.push(view);
            }
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and rebuild every page on
            // notifyDataSetChanged, so after a removal each position shows its new image.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = recycledViews.isEmpty() ? null : (View)recycledViews.pop();
            if (view == null) {
                view = inflater.inflate(LayoutRes.itemImagePreview, null);
            }

            PhotoView photoView = (PhotoView) view.findViewById(IdRes.photoView);
            photoView.setAsyncImage(getImage(position).getPath());

            container.addView(view, 0);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public ImageItem getImage(int position) {
            // Out-of-range positions return null instead of throwing.
            if (position >= 0 && position < images.size()) {
                return (ImageItem) images.get(position);
            }

            return null;
        }

        public ArrayList getImages() {
            return images;
        }

        public void removeImage(int position) {
            if (position >= 0 && position < images.size()) {
                images.remove(position);
                notifyDataSetChanged();
            }

            // This runs even when the position was out of range. An empty list leaves the screen
            // through onBackPressed and returns that empty list; otherwise the counter is
            // refreshed.
            if (images.isEmpty()) {
                onBackPressed();
            } else {
                updateCounterText();
            }
        }
    }
}
