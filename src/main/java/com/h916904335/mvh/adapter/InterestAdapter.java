/*
 * Backs an AdapterView with one TextView cell per bean, styled from the bean's selected flag. The
 * adapter keeps no selection of its own, so the caller toggles the flags in the shared list and
 * calls notifyDataSetChanged to redraw. Item ids are just positions.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.InterestAndMoneyBean;

import java.util.List;

/**
 * Grid of labelled cells; a selected bean's cell is drawn filled. The host changes the selected
 * flags and notifies.
 */
public class InterestAdapter extends BaseAdapter {
    private List<InterestAndMoneyBean> list;
    private Context context;

    public InterestAdapter(List<InterestAndMoneyBean> list, Context context) {
        this.list = list;
        this.context = context;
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
        TextView text;
        // A new cell stores its TextView as the tag, so recycled cells skip findViewById; the tag
        // is the TextView itself, not a holder object.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_interest, parent, false);
            text = convertView.findViewById(R.id.item_interest_tv_text);
            convertView.setTag(text);
        } else {
            text = (TextView) convertView.getTag();
        }
        InterestAndMoneyBean bean = list.get(position);
        text.setText(bean.getText());
        // Background and colour are set in both branches because a recycled cell may still carry
        // the other state.
        if (bean.isSelected()) {
            text.setBackgroundResource(R.drawable.interest_item_after_shape);
            text.setTextColor(ContextCompat.getColor(context, R.color.app_white));
        } else {
            text.setBackgroundResource(R.drawable.interest_item_shape);
            text.setTextColor(ContextCompat.getColor(context, R.color.widget_text_gray));
        }
        return convertView;
    }
}
