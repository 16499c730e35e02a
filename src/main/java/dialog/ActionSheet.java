package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import resources.R;

/**
 * 底部动作面板
 * A dialog at the bottom of the screen: a title, one row per item and a cancel row. The items are
 * the lines of one string resource. A click on an item goes to the listener with its index; the
 * cancel row closes the sheet.
 */
public class ActionSheet extends Dialog {
    private final TextView titleView;
    private final LinearLayout itemsLayout;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int which);
    }

    public ActionSheet(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_action_sheet);
        titleView = findViewById(R.id.action_sheet_title);
        itemsLayout = findViewById(R.id.action_sheet_items);
        findViewById(R.id.action_sheet_cancel).setOnClickListener(v -> dismiss());
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * 每行一个选项
     */
    public void setItemsRes(int itemsId) {
        itemsLayout.removeAllViews();
        String[] items = getContext().getString(itemsId).split("\n");
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < items.length; i++) {
            TextView itemView = (TextView) inflater.inflate(R.layout.item_action_sheet, itemsLayout, false);
            itemView.setText(items[i]);
            final int which = i;
            itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, which);
                }
            });
            itemsLayout.addView(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
}
