/*
 * Feeds a ListView-style widget with HandShopBean rows, each showing a shop name, a "+" amount and
 * a circular head image. getView reuses recycled row views, keeping their looked-up children in a
 * holder stored as the view's tag. Positions double as item ids, so ids are not stable across
 * changes to the list.
 */
package com.h916904335.mvh.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.HandShopBean;

import java.util.List;

public class IncomeShopAdapter extends BaseAdapter {

    private List<HandShopBean> shopList;

    public IncomeShopAdapter(List<HandShopBean> shopList) {
        this.shopList = shopList;
    }

    @Override
    public int getCount() {
        return shopList.size();
    }

    @Override
    public Object getItem(int position) {
        return shopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so after an insert or removal an id points to another bean.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IncomeViewHolder viewHolder;

        // A null convertView means no recycled row is on offer, so a new one is inflated and its
        // child views are looked up once and cached in the tag.
        if(convertView==null){
            convertView= LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_income_shop,parent,false);

            viewHolder=new IncomeViewHolder();

            viewHolder.headPic= convertView.findViewById(R.id.item_income_iv_headPic);
            viewHolder.money= convertView.findViewById(R.id.item_income_tv_money);
            viewHolder.shopName= convertView.findViewById(R.id.item_income_tv_shopName);

            convertView.setTag(viewHolder);

        }else{
            // The cast holds because every row this adapter hands out got its IncomeViewHolder tag
            // in the branch above.
            viewHolder= (IncomeViewHolder) convertView.getTag();
        }

        HandShopBean handShopBean=shopList.get(position);

        viewHolder.shopName.setText(handShopBean.getShopName());
        // Concatenation turns whatever getMoney returns into text, so a value of 12 shows as
        // "+12".
        viewHolder.money.setText("+"+handShopBean.getMoney());

        RequestOptions options=new RequestOptions()
                .circleCrop()
                .placeholder(R.mipmap.mine_my_head);

        // Glide is started from the parent's context on every getView call, and a recycled row's
        // old request is replaced when the new load targets the same ImageView.
        Glide.with(parent.getContext()).load(handShopBean.getShopHead())
                .apply(options)
                .into(viewHolder.headPic);

        return convertView;
    }

    class IncomeViewHolder{
        ImageView headPic;
        TextView money,shopName;
    }
}
