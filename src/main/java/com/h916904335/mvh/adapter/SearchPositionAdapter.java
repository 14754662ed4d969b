/*
 * Lists place-name strings in an AdapterView, one TextView row each, using the row's tag to cache
 * its TextView for recycled rows. getItem returns the string itself, so a click handler can read
 * the name back from the position.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.h916904335.mvh.R;

import java.util.List;

/**
 * One line per suggested place name.
 */
public class SearchPositionAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;

    public SearchPositionAdapter(List<String> list, Context context) {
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
        TextView name;
        // A fresh row is inflated against parent but not attached, because AdapterView attaches
        // it; its TextView goes into the tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_position, parent, false);
            name = convertView.findViewById(R.id.item_search_tv_position);
            convertView.setTag(name);
        } else {
            name = (TextView) convertView.getTag();
        }
        name.setText(list.get(position));
        return convertView;
    }
}
