/*
 * Fills a ListView with sent-record rows built from RedPagBean items. getView reuses recycled row
 * views by keeping their child lookups in a tagged holder, then picks the text and image fields by
 * the bean's type.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RedPagBean;

import java.util.List;

public class SendHistoryAdapter extends BaseAdapter {
    List<RedPagBean> list;
    Context context;

    public SendHistoryAdapter(List<RedPagBean> list, Context context) {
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
        // Uses the position as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HisViewHolder viewHolder = null;
        // A new view is inflated and its children looked up only once; recycled views get their
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_send_history, parent, false);
            viewHolder = new HisViewHolder();
            viewHolder.contents = convertView.findViewById(R.id.item_history_tv_content);
            viewHolder.isSelected = convertView.findViewById(R.id.item_history_iv_isSelected);
            viewHolder.picture = convertView.findViewById(R.id.item_history_iv_picture);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HisViewHolder) convertView.getTag();
        }
        RedPagBean bean = list.get(position);
        int type = bean.getType();
        // The launch picture shows while each image loads.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.wanmi_launch_pic);
        // Type 0 uses the first entry of the common image URLs, type 1 loads the gold title as its
        // image, and every other value falls through to the silver fields.
        if(type == 0){
            viewHolder.contents.setText(bean.getCommonContent());
            Glide.with(context).load(bean.getCommonImgUrls()[0]).apply(options).into(viewHolder.picture);
        }else if(type == 1){
            viewHolder.contents.setText(bean.getGoldText());
            Glide.with(context).load(bean.getGoldTitle()).apply(options).into(viewHolder.picture);
        }else{
            viewHolder.contents.setText(bean.getSilverContent());
            Glide.with(context).load(bean.getSilverImgUrl()).apply(options).into(viewHolder.picture);
        }
        return convertView;
    }

    class HisViewHolder {
        TextView contents;
        ImageView isSelected;
        ImageView picture;
    }
}
