/*
 * Lists system notices in a RecyclerView, showing each notice's time, title and an unread marker.
 * Tapping a notice marks it read in its bean, rebinds that row so the marker disappears, then
 * opens the preview screen with the notice's id and content.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.SystemNoticeBean;
import com.h916904335.mvh.ui.activity.GoldPreviewActivity;

import java.util.List;

public class SystemNoticeAdapter extends RecyclerView.Adapter<SystemNoticeAdapter.NoticeViewHolder> {
    private List<SystemNoticeBean> noticeList;
    private Context context;

    public SystemNoticeAdapter(List<SystemNoticeBean> noticeList, Context context) {
        this.noticeList = noticeList;
        this.context = context;
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View notice = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_system_notice, parent, false);
        return new NoticeViewHolder(notice);
    }



    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int position) {
        final SystemNoticeBean bean = noticeList.get(position);
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read flag is changed only on the in-memory bean.
                bean.setNoticeRead(0);//点击设为已读状态
                // Uses the holder's current adapter position rather than the bound one, so the row
                // that is refreshed is the one actually tapped.
                notifyItemChanged(holder.getAdapterPosition());
                Intent goNoticeDetail = new Intent(context,GoldPreviewActivity.class);
                goNoticeDetail.putExtra("from",5001);
                goNoticeDetail.putExtra("noticeId",bean.getNoticeId());
                goNoticeDetail.putExtra("noticeStr",bean.getNoticeContent());
                context.startActivity(goNoticeDetail);
            }
        });
        holder.noticeTime.setText(bean.getNoticeTime());
        holder.noticeContent.setText(bean.getNoticeName());
        // A read value of 0 hides the unread marker; any other value shows it.
        if (bean.getNoticeRead() == 0) holder.isRead.setVisibility(View.GONE);
        else holder.isRead.setVisibility(View.VISIBLE);
        // The name text is set only for type 1; other types keep whatever text the view already
        // shows.
        if(bean.getNoticeType() == 1){
            holder.noticeName.setText(context.getString(R.string.system_notice));
        }
    }

    @Override
    public int getItemCount() {
        return noticeList.size();
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item;
        TextView noticeName;
        TextView noticeContent;
        TextView noticeTime;
        TextView isRead;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.item_notice_rl_noticeArea);
            noticeName = itemView.findViewById(R.id.item_notice_tv_noticeName);
            noticeContent = itemView.findViewById(R.id.item_notice_tv_content);
            noticeTime = itemView.findViewById(R.id.item_notice_tv_time);
            isRead = itemView.findViewById(R.id.item_notice_tv_isRead);
        }
    }
}
