package com.h916904335.mvh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;

import java.util.List;

/**
 * Picture grid over image URLs or local paths. The entry "addPicture" is drawn as the add cell.
 */
public class RedPicturesAdapter extends BaseAdapter {
    private static final String ADD_PICTURE = "addPicture";
    private List<String> list;
    private Context context;

    public RedPicturesAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the path itself: hosts cast getItemAtPosition to String.
     */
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
        ImageView picture;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_red_pictures, parent, false);
            picture = convertView.findViewById(R.id.item_red_pictures_iv_picture);
            convertView.setTag(picture);
        } else {
            picture = (ImageView) convertView.getTag();
        }
        String path = list.get(position);
        if (ADD_PICTURE.equals(path)) {
            // Stops a load still running for a recycled cell from replacing the add icon.
            Glide.with(context).clear(picture);
            picture.setImageResource(R.mipmap.common_add_pic);
        } else {
            RequestOptions options = new RequestOptions().centerCrop()
                    .placeholder(R.mipmap.welcome_bg).error(R.mipmap.welcome_bg);
            Glide.with(context).load(path).apply(options).into(picture);
        }
        return convertView;
    }
}
