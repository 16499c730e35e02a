package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velverio.core.db.cacheable.TokenCacheable;

import java.util.List;

import resources.R;

/**
 * List of bound accounts on the token page: one row per TokenCacheable with its niuniu id and the
 * current code that TokenFragment writes into it each tick.
 */
public class TokenAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List data;

    public TokenAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The list is kept, not copied: TokenFragment refills the same list and calls
     * notifyDataSetChanged.
     */
    public void setData(List data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.item_token, parent, false);
        }
        TokenCacheable token = (TokenCacheable) getItem(position);
        ((TextView) view.findViewById(R.id.token_item_id)).setText(token.getNiuniuId());
        ((TextView) view.findViewById(R.id.token_item_code)).setText(token.getToken());
        return view;
    }
}
