/*
 * Fills RecyclerView rows for HandShopBean records, each with a type label, a time and a signed
 * amount chosen by the record's income type. Each row's values are read straight from the bean at
 * bind time, and the list is held by reference, so it has to be changed through the adapter's
 * notify calls to show up.
 */
package com.h916904335.mvh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.HandShopBean;

import java.util.List;

public class ExchangeListAdapter extends RecyclerView.Adapter<ExchangeListAdapter.ExchangeViewHolder> {

    private List<HandShopBean> list;

    public ExchangeListAdapter(List<HandShopBean> list) {
        this.list = list;
    }

    @Override
    public ExchangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_exchange_list,parent,false);
        return new ExchangeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExchangeViewHolder holder, int position) {
        HandShopBean bean=list.get(position);

        // The time text comes from getShopHead, and the amount below from getShopName.
        holder.time.setText(bean.getShopHead());
        int incomeType=bean.getIncomeType();
        // Only an income type of 0 counts as 抢红包 with a plus sign; any other value, including
        // negatives, is shown as 提现 with a minus sign. For example, a getShopName of "5.00" shows
        // as "+5.00" for type 0 and "-5.00" for type 1.
        if(incomeType==0){
            holder.type.setText("抢红包");
            holder.money.setText("+"+bean.getShopName());
        }else{
            holder.type.setText("提现");
            holder.money.setText("-"+bean.getShopName());
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ExchangeViewHolder extends RecyclerView.ViewHolder{

        TextView type,time,money;
        ImageView heads;

        public ExchangeViewHolder(View itemView) {
            super(itemView);
            type= itemView.findViewById(R.id.item_exchange_tv_type);
            time= itemView.findViewById(R.id.item_exchange_tv_time);
            money= itemView.findViewById(R.id.item_exchange_tv_money);
            heads= itemView.findViewById(R.id.item_exchange_iv_heads);
        }
    }
}
