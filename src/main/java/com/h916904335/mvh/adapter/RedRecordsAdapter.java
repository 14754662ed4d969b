/*
 * Shows red-packet records as RecyclerView rows with month, day, time, a signed and coloured
 * amount, an icon chosen by record type and, for records from another year, a year label. The
 * current year is read once when the adapter is built and compared with each record's year string.
 * Tapping a row opens RobRedActivity for that record, passing its id and type and marking it as
 * coming from the send record.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.RedRecordBean;
import com.h916904335.mvh.ui.activity.RobRedActivity;

import java.util.Calendar;
import java.util.List;

public class RedRecordsAdapter extends RecyclerView.Adapter<RedRecordsAdapter.RecordsViewHolder> {

    private List<RedRecordBean> list;
    private Context context;
    private String year;

    public RedRecordsAdapter(List<RedRecordBean> list, Context context) {
        this.list = list;
        this.context=context;
        // Computed once, so a year label reflects the year in force when the adapter was built,
        // not when a row is bound.
        year=""+Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public RecordsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_red_records,parent,false);
        return new RecordsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordsViewHolder holder, int position) {
        final RedRecordBean redRecordBean=list.get(position);

        // The month value is followed by 月, so 3 shows as "3月".
        holder.month.setText((redRecordBean.getMonth())+"月");
        holder.day.setText(redRecordBean.getDay());
        holder.time.setText(redRecordBean.getTime());

        // Negative amounts keep their own minus sign and turn black; zero and positive amounts get
        // a "+" and turn red. For example, -2.5 shows as "-2.5" and 3.0 as "+3.0".
        double money= redRecordBean.getMoney();
        if(money<0){
            holder.money.setText(""+money);
            holder.money.setTextColor(Color.BLACK);
        }else{
            holder.money.setText("+"+money);
            holder.money.setTextColor(Color.RED);
        }

        // Only types 0, 1 and 2 set an icon; any other type leaves whatever image the holder last
        // showed.
        int type= redRecordBean.getType();
        switch (type){
            case 0:
                holder.heads.setImageResource(R.mipmap.mine_record_commen);
                break;
            case 1:
                holder.heads.setImageResource(R.mipmap.mine_record_gold);
                break;
            case 2:
                holder.heads.setImageResource(R.mipmap.mine_record_silver);
                break;
        }

        String y= redRecordBean.getYear();
        // The year label shows only for a non-empty year string that differs from the current
        // year; a missing year or the current year hides it, which also resets recycled rows.
        if(!TextUtils.isEmpty(y)&&!y.equals(year)){
            holder.year.setText(y);
            holder.year.setVisibility(View.VISIBLE);
        }else {
            holder.year.setVisibility(View.GONE);
        }

        // The record is captured as final so the click opens details for the row this holder was
        // last bound to.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goDetail=new Intent(context, RobRedActivity.class);
                goDetail.putExtra("redId",redRecordBean.getId());
                goDetail.putExtra("redType",redRecordBean.getType());
                // The "from" extra is always "sendrecord" for rows from this adapter.
                goDetail.putExtra("from","sendrecord");
                context.startActivity(goDetail);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class RecordsViewHolder extends RecyclerView.ViewHolder{

        TextView day,month,money,time,year;
        ImageView heads;
        LinearLayout item;

        /**
         * The views are looked up once per holder, so each bind only sets values.
         */
        public RecordsViewHolder(View itemView) {
            super(itemView);
            day= itemView.findViewById(R.id.item_red_records_day);
            month= itemView.findViewById(R.id.item_red_records_month);
            money= itemView.findViewById(R.id.item_red_records_money);
            time= itemView.findViewById(R.id.item_red_records_time);
            heads= itemView.findViewById(R.id.item_red_records_heads);
            year= itemView.findViewById(R.id.item_red_records_year);
            item= itemView.findViewById(R.id.item_red_records_item);
        }
    }
}
