/*
 * Binds package beans to rows of five views, cached in a holder kept as the row's tag so that
 * recycled rows skip the lookups. The tick comes from each bean's own select flag rather than a
 * stored position. The caller therefore changes flags in the shared list and notifies, and several
 * beans flagged at once would all show ticked.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.VipBean;

import java.util.List;

/**
 * VIP packages: name, days, price and discount, with a tick on the selected one.
 */
public class VipAdapter extends BaseAdapter {
    private List<VipBean> list;
    private Context context;

    public VipAdapter(List<VipBean> list, Context context) {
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
        VipViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip, parent, false);
            viewHolder = new VipViewHolder();
            viewHolder.name = convertView.findViewById(R.id.item_vip_tv_name);
            viewHolder.days = convertView.findViewById(R.id.item_vip_tv_days);
            viewHolder.price = convertView.findViewById(R.id.item_vip_tv_price);
            viewHolder.discount = convertView.findViewById(R.id.item_vip_tv_discount);
            viewHolder.select = convertView.findViewById(R.id.item_vip_iv_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (VipViewHolder) convertView.getTag();
        }
        VipBean bean = list.get(position);
        viewHolder.name.setText(bean.getVipName());
        // Days and price are formatted through string resources with one argument each, so each
        // resource's placeholder must match the type its getter returns or formatting throws.
        viewHolder.days.setText(context.getString(R.string.vip_item_days, bean.getDaySum()));
        viewHolder.price.setText(context.getString(R.string.vip_item_price, bean.getPrice()));
        viewHolder.discount.setText(bean.getDiscount());
        // The image is set in both cases, so a recycled row never keeps the previous bean's tick.
        viewHolder.select.setImageResource(bean.isSelect() ? R.mipmap.vip_has_select : R.mipmap.vip_dis_select);
        return convertView;
    }

    /**
     * Plain holder, created once per inflated row and stored as its tag.
     */
    class VipViewHolder {
        TextView name;
        TextView days;
        TextView price;
        TextView discount;
        ImageView select;
    }
}
