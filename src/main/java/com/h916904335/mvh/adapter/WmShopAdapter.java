/*
 * Binds a list of HandShopBean into RecyclerView rows, each showing the shop name, its money with
 * a "+" in front, a round head image loaded through Glide, and a notice that is visible only when
 * vipFlag is 0. A tap on a row builds an Intent with a title string, the shop id and dataTypes
 * parsed to int, then starts IncomeShowActivity. The list, context and dataTypes are stored from
 * the constructor and not copied, so getItemCount and binding read whatever the caller's list
 * holds at that moment.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.HandShopBean;
import com.h916904335.mvh.ui.activity.IncomeShowActivity;

import java.util.List;

/**
 * Lists one row per shop with its income. Tapping a row opens IncomeShowActivity for that shop,
 * with the period dataTypes as the int "dataType" that screen reads.
 */
public class WmShopAdapter extends RecyclerView.Adapter<WmShopAdapter.WmShopViewHolder>{

    private List<HandShopBean> wmList;
    private Context context;
    /**
     * Kept as text and parsed with Integer.parseInt only when a row is tapped, so a value such as
     * "2" works, while a non-numeric value throws at tap time, not at construction.
     */
    private String dataTypes;

    public WmShopAdapter(List<HandShopBean> wmList, Context context,String dataTypes) {
        this.wmList = wmList;
        this.context = context;
        this.dataTypes = dataTypes;
    }

    @Override
    public WmShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row's layout params are resolved against it.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wm_shop, parent, false);
        return new WmShopViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(WmShopViewHolder holder, int position) {
        // Declared final so the click listener below captures the bean for this position.
        final HandShopBean handShopBean = wmList.get(position);
        holder.userName.setText(handShopBean.getShopName());
        // money is a String, so a null value shows as "+null".
        holder.userMoney.setText("+"+handShopBean.getMoney());
        // Both branches set visibility because holders are recycled; without the else, a reused
        // row would keep a previous shop's notice.
        if(handShopBean.getVipFlag()==0){
            holder.noTime.setVisibility(View.VISIBLE);
        }else {
            holder.noTime.setVisibility(View.GONE);
        }

        // The placeholder and the error image are the same default head, so a null or failing URL
        // still shows it.
        RequestOptions options = new RequestOptions()
                .circleCrop()//圆形
                .placeholder(R.mipmap.mine_my_head)
                .error(R.mipmap.mine_my_head);
        Glide.with(context).load(handShopBean.getShopHead()).apply(options).into(holder.userHead);

        // A new listener is set on every bind, which replaces the one left on a recycled row.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, IncomeShowActivity.class);
                intent.putExtra("name", context.getString(R.string.shop_income_detail));
                intent.putExtra("shopId",handShopBean.getShopId());
                intent.putExtra("dataType",Integer.parseInt(dataTypes));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return wmList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
     */
    class WmShopViewHolder extends RecyclerView.ViewHolder{
        ImageView userHead;
        TextView userName;
        TextView noTime;
        TextView userMoney;
        LinearLayout item;
        public WmShopViewHolder(View itemView) {
            super(itemView);
            userHead = itemView.findViewById(R.id.item_wm_iv_userHead);
            userName = itemView.findViewById(R.id.item_wm_tv_userName);
            noTime = itemView.findViewById(R.id.item_wm_tv_noTime);
            item = itemView.findViewById(R.id.item_wm_ll_item);
            userMoney = itemView.findViewById(R.id.item_wm_tv_userMoney);
        }
    }
}
