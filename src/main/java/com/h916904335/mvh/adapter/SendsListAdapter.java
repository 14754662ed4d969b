/*
 * Shows the user's sent items in a RecyclerView as date-stamped rows with content, file count and
 * a thumbnail, and opens a detail screen when a row is tapped. The current calendar year is
 * captured once when the adapter is built and used to hide the year label for rows from that year.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.MySendBean;
import com.h916904335.mvh.ui.activity.RobRedActivity;

import java.util.Calendar;
import java.util.List;

public class SendsListAdapter extends RecyclerView.Adapter<SendsListAdapter.SendsViewHolder> {
    private List<MySendBean> list;
    private Context context;
    /**
     * Current year as a string, fixed at construction time.
     */
    private String year;

    public SendsListAdapter(List<MySendBean> list, Context context) {
        this.list = list;
        this.context = context;
        this.year = Calendar.getInstance().get(Calendar.YEAR) + "";
    }

    @Override
    public SendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sends_list, parent, false);
        return new SendsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SendsViewHolder holder, int position) {
        MySendBean bean = list.get(position);
        // The time string is expected as month-day; e.g. "03-15" gives "03月" and "15日". A string
        // without a dash has no second part and cannot fill the day.
        String[] split = bean.getTime().split("-");
        String year = bean.getYear();
        // The year label stays hidden when the bean has no year or its year equals the one
        // captured at construction.
        if (TextUtils.isEmpty(year) || year.equals(this.year)) {
            holder.year.setVisibility(View.GONE);
        } else {
            holder.year.setText(year);
            holder.year.setVisibility(View.VISIBLE);
        }
        holder.month.setText(split[0] + "月");
        holder.day.setText(split[1] + "日");
        holder.contents.setText(bean.getContent());
        holder.fileNum.setText(bean.getFileNum());
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goDetail = new Intent(context, RobRedActivity.class);
                // Both the id and the bag type must be numeric strings; otherwise parseInt throws
                // NumberFormatException when the row is tapped.
                goDetail.putExtra("redId", Integer.parseInt(bean.getId()));
                goDetail.putExtra("redType", Integer.parseInt(bean.getBagType()));
                goDetail.putExtra("from","sendrecord");
                context.startActivity(goDetail);
            }
        });

        // The add-picture image stands in both while loading and on failure.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.common_add_pic)
                .error(R.mipmap.common_add_pic).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(context).load(bean.getFileUrl()).apply(options).into(holder.files);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class SendsViewHolder extends RecyclerView.ViewHolder {
        TextView fileNum;
        TextView contents;
        TextView year;
        TextView month;
        TextView day;
        ImageView files;
        LinearLayout item;

        public SendsViewHolder(View itemView) {
            super(itemView);
            fileNum = itemView.findViewById(R.id.item_sends_tv_fileNum);
            contents = itemView.findViewById(R.id.item_sends_tv_content);
            year = itemView.findViewById(R.id.item_sends_tv_year);
            month = itemView.findViewById(R.id.item_sends_tv_month);
            day = itemView.findViewById(R.id.item_sends_tv_day);
            files = itemView.findViewById(R.id.item_sends_iv_files);
            item = itemView.findViewById(R.id.item_sends_ll_item);
        }
    }
}
