/*
 * Shows the texts of a list of beans as rows and marks one chosen row by position, not by the
 * beans' own selected flags. The caller sets that position through setSelectPosition, which
 * redraws the list. Every row compares its position with it, so at most one row looks chosen, and
 * none while it is -1.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.InterestAndMoneyBean;

import java.util.List;

/**
 * Rows of choices for the bottom list dialog; the chosen row is ticked and drawn red.
 */
public class TradeAdapter extends BaseAdapter {
    private List<InterestAndMoneyBean> list;
    private Context context;
    /**
     * -1 until the user picks a row.
     */
    private int selectPosition = -1;

    public TradeAdapter(List<InterestAndMoneyBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    /**
     * Any int is accepted; a value outside 0..count-1 leaves all rows plain. Notifying makes the
     * visible rows rebind at once.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trade, parent, false);
            viewHolder = new TradeViewHolder();
            viewHolder.name = convertView.findViewById(R.id.item_trade_tv_name);
            viewHolder.select = convertView.findViewById(R.id.item_trade_iv_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TradeViewHolder) convertView.getTag();
        }
        viewHolder.name.setText(list.get(position).getText());
        // For example, after setSelectPosition(2), row 2 gets red text and a visible tick, while
        // every other row resets to dark text with the tick gone. This also clears a recycled view
        // that was last drawn as chosen.
        if (position == selectPosition) {
            viewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.app_red));
            viewHolder.select.setVisibility(View.VISIBLE);
        } else {
            viewHolder.name.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
            viewHolder.select.setVisibility(View.GONE);
        }
        return convertView;
    }

    class TradeViewHolder {
        TextView name;
        ImageView select;
    }
}
