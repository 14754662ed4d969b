/*
 * Binds a list of rich-content rows (image, text or video) to a RecyclerView and turns taps into
 * picker, editor or listener calls, all launched through the host fragment. Each row shows a
 * thumbnail, a content text, an expandable add area and a delete button. Tapping the thumbnail or
 * text records the row in curClickItemIndex before the picker or editor opens, so the caller can
 * read it back through getCurClickItemIndex when the result arrives. Drag reordering comes through
 * the ItemTouchHelperAdapter callbacks, which swap entries in the shared list and scale the
 * dragged row up and back down.
 */
package com.h916904335.mvh.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.GoldRichBean;
import com.h916904335.mvh.ui.activity.TextEditActivity;
import com.h916904335.mvh.utils.TipsUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import java.util.Collections;
import java.util.List;

public class RichListAdapter extends RecyclerView.Adapter<RichListAdapter.RichViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Request codes for the single-image picker and the text editor; both are started from the
     * fragment, so the fragment's result handling must use these same values.
     */
    private static final int REQUEST_CODE_CHOOSE_ITEM_IMG = 1002;
    private static final int REQUEST_CODE_EDIT_TXT        = 1005;
    private List<GoldRichBean> list;
    private Fragment fragment;
    private OnDownUpChangeListener onDownUpChangeListener;
    private OnItemClickListener onItemClickListener;
    private OnChoiceVideoListener onChoiceVideoListener;
    /**
     * Row index of the last thumbnail or text tap; stays 0 until the first tap.
     */
    private int curClickItemIndex = 0;

    public RichListAdapter(List<GoldRichBean> list, Fragment fragment) {
        this.list = list;
        this.fragment = fragment;
    }

    @Override
    public RichViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rich_list, parent, false);
        return new RichViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RichViewHolder holder, final int position) {
        final GoldRichBean goldRichBean = list.get(position);
        Log.i("<<RICHADAPTER",goldRichBean.toString()+"<>"+position);
        // Empty content and the literal string "null" both fall back to the click-to-edit hint.
        if(TextUtils.isEmpty(goldRichBean.getRichContent()) || goldRichBean.getRichContent().equals("null")){
            holder.content.setText(fragment.getResources().getString(R.string.click_edit_content));
        }else{
            holder.content.setText(goldRichBean.getRichContent());
        }
        // "img" and "txt" rows render the same way: the add-picture icon until a URL exists, then
        // that URL. Any other type changes neither the thumbnail nor the video tag.
        switch (goldRichBean.getRichType()){
            case "img":
                holder.videoTag.setVisibility(View.GONE);
                if(TextUtils.isEmpty(goldRichBean.getRichUrl()))
                    holder.headPic.setImageResource(R.mipmap.common_add_pic);
                else
                    Glide.with(fragment).load(goldRichBean.getRichUrl()).into(holder.headPic);
                break;
            case "txt":
                holder.videoTag.setVisibility(View.GONE);
                if(TextUtils.isEmpty(goldRichBean.getRichUrl()))
                    holder.headPic.setImageResource(R.mipmap.common_add_pic);
                else
                    Glide.with(fragment).load(goldRichBean.getRichUrl()).into(holder.headPic);
                break;
            case "video":
                if (TextUtils.isEmpty(goldRichBean.getRichUrl())) {
                    holder.headPic.setImageResource(R.mipmap.silver_add_video);
                    holder.videoTag.setVisibility(View.GONE);
                } else {
                    // A video row with a URL shows its poster image, not the video URL, and turns
                    // on the play tag.
                    Glide.with(fragment).load(goldRichBean.getRichPoster()).into(holder.headPic);
                    holder.videoTag.setVisibility(View.VISIBLE);
                }
                break;
        }
        // The position captured here is the one from this bind, so the row index saved for the
        // result comes from the last bind.
        holder.headPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(goldRichBean.getRichType().equals("video")){
                    curClickItemIndex = position;
                    toChoiceItemVideo();
                }else{
                    curClickItemIndex = position;
                    toChoiceItemPic();
                }
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curClickItemIndex = position;
                toTextEditorPage(position);
            }
        });
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add area only opens while the list holds fewer than nine rows; at nine or
                // more a toast is shown instead.
                if (list.size() < 9) {
                    showAddArea(holder);
                } else {
                    TipsUtils.showToast(fragment.getContext(), "最多能添加九条数据!");
                }
            }
        });

        // Each add-area choice closes the area first, then passes the chosen type and this row's
        // position to the listener, which decides where the new row goes.
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAddArea(holder);
                if (onItemClickListener != null) onItemClickListener.onClick("img", position);
            }
        });
        holder.video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAddArea(holder);
                if (onItemClickListener != null) onItemClickListener.onClick("video", position);
            }
        });
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAddArea(holder);
                if (onItemClickListener != null) onItemClickListener.onClick("txt", position);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion goes through onDrop; the adapter does not remove anything from the list
                // itself.
                onDownUpChangeListener.onDrop(v, position);
            }
        });
    }

    /**
     * Sends the row's bean to the editor as a Serializable extra; the edited result comes back to
     * the fragment under REQUEST_CODE_EDIT_TXT.
     */
    private void toTextEditorPage(int position){
        Intent intent = new Intent(fragment.getActivity(), TextEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("goldBean",list.get(position));
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent,REQUEST_CODE_EDIT_TXT);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnDownUpChangeListener(OnDownUpChangeListener onDownUpChangeListener) {
        this.onDownUpChangeListener = onDownUpChangeListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnChoiceVideoListener(OnChoiceVideoListener onChoiceVideoListener) {
        this.onChoiceVideoListener = onChoiceVideoListener;
    }

    /**
     * Opens the gallery limited to images with at most one selection; the chosen file returns to
     * the fragment under REQUEST_CODE_CHOOSE_ITEM_IMG.
     */
    private void toChoiceItemPic() {
        PictureSelector.create(fragment)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .forResult(REQUEST_CODE_CHOOSE_ITEM_IMG);
    }

    public interface OnDownUpChangeListener {
        void onUp(View view, int position);

        void onDrop(View view, int position);

        void onDown(View view, int position);
    }

    public interface OnItemClickListener {
        void onClick(String type, int position);
    }

    public interface OnChoiceVideoListener {
        void onStart();
    }

    /**
     * Returns the measured height of the layout manager's first attached child, so at least one
     * row must be laid out before calling.
     */
    public int getItemHeight(LinearLayoutManager linearLayoutManager) {
        return linearLayoutManager.getChildAt(0).getMeasuredHeight();
    }

    /**
     * Toggles the add area; the add button's icon switches to the close image while the area is
     * open and back to the open image when it hides.
     */
    private void showAddArea(RichViewHolder holder) {
        if (holder.addArea.getVisibility() == View.GONE) {
            holder.addArea.setVisibility(View.VISIBLE);
            holder.add.setImageResource(R.mipmap.gold_add_close);
        } else {
            holder.addArea.setVisibility(View.GONE);
            holder.add.setImageResource(R.mipmap.gold_add_open);
        }
    }

    /**
     * Always collapses the area, whatever its current state.
     */
    private void hideAddArea(RichViewHolder holder) {
        holder.addArea.setVisibility(View.GONE);
        holder.add.setImageResource(R.mipmap.gold_add_open);
    }

    /**
     * Video selection is left to the listener rather than the picker, and it must be set before
     * any video thumbnail is tapped.
     */
    private void toChoiceItemVideo() {
        onChoiceVideoListener.onStart();
    }

    /**
     * Swaps only the two rows involved, so a drag across several rows is handled as a sequence of
     * neighbour swaps; e.g. dropping row 2 on row 3 swaps list entries 2 and 3 and reports a move
     * from 2 to 3.
     */
    @Override
    public void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        if (fromPosition < list.size() && toPosition < list.size()) {
            Collections.swap(list, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
        // Resets the dragged row's scale after every move callback, whether or not a swap
        // happened.
        onItemClear(source);
    }

    /**
     * Swipe-dismiss is accepted but does nothing here.
     */
    @Override
    public void onItemDissmiss(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder viewHolder) {
        // Enlarges the picked-up row to 120% as drag feedback; onItemClear restores 100%.
        viewHolder.itemView.setScaleX(1.2f);
        viewHolder.itemView.setScaleY(1.2f);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        viewHolder.itemView.setScaleX(1.0f);
        viewHolder.itemView.setScaleY(1.0f);
    }

    class RichViewHolder extends RecyclerView.ViewHolder {
        ImageView add;
        ImageView photo;
        ImageView text;
        ImageView video;
        ImageView headPic;
        ImageView delete;
        TextView content;
        LinearLayout addArea;
        ImageView videoTag;

        public RichViewHolder(View itemView) {
            super(itemView);
            add = itemView.findViewById(R.id.item_rich_iv_add);
            photo = itemView.findViewById(R.id.item_rich_iv_photo);
            text = itemView.findViewById(R.id.item_rich_iv_text);
            video = itemView.findViewById(R.id.item_rich_iv_video);
            headPic = itemView.findViewById(R.id.item_rich_iv_headPic);
            delete = itemView.findViewById(R.id.item_rich_iv_delete);
            content = itemView.findViewById(R.id.item_rich_tv_content);
            addArea = itemView.findViewById(R.id.item_rich_rl_addArea);
            videoTag = itemView.findViewById(R.id.item_rich_iv_videoTag);
        }
    }

    /**
     * Read by the caller after a picker or editor result to learn which row to update.
     */
    public int getCurClickItemIndex() {
        return curClickItemIndex;
    }
}
