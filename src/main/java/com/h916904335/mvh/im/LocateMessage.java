/*
 * Chat message that carries a location element. It is built either by wrapping a received
 * TIMMessage or from coordinates and a description. It renders into the chat bubble as a static
 * map image with the description below it. Tapping the bubble opens the map screen with the same
 * coordinates. Its summary is a fixed localized string unless the message was recalled.
 */
package com.h916904335.mvh.im;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.h916904335.mvh.BaseApplication;
import com.h916904335.mvh.R;
import com.h916904335.mvh.ui.activity.MapSelectActivity;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMMessage;

public class LocateMessage extends Message {

    //收到的消息，构造方法
    public LocateMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * Outgoing constructor. It creates a new TIMMessage whose only element is the location, so
     * getElement(0) finds it later.
     */
    public LocateMessage(double lat, double lng, String desc){
        message = new TIMMessage();
        TIMLocationElem locationElem = new TIMLocationElem();
        locationElem.setLatitude(lat);
        locationElem.setLongitude(lng);
        locationElem.setDesc(desc);
        message.addElement(locationElem);
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        // When checkRevoke returns true, the method returns before any location layout is built.
        if (checkRevoke(viewHolder)) {
            return;
        }
        // The location is assumed to be the first element, so the cast fails if element 0 has
        // another type.
        final TIMLocationElem locationElem = (TIMLocationElem) message.getElement(0);
        @SuppressLint("InflateParams") View convertView = LayoutInflater.from(context).inflate(R.layout.item_send_locate, null, false);
        ImageView locatePic = convertView.findViewById(R.id.item_send_locate_locatePic);

        TextView locateStr=convertView.findViewById(R.id.item_send_locate_locateStr);
        locateStr.setText(locationElem.getDesc());


        Uri mapUrl = getMapUrl(locationElem.getLatitude(),locationElem.getLongitude());

        Glide.with(context).load(mapUrl).into(locatePic);

        // Earlier bubble contents are removed first, so content from a previous binding of this
        // holder does not stay beside the new view.
        clearView(viewHolder);
        getBubbleView(viewHolder).addView(convertView);

        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MapSelectActivity.class);
                // The map screen reads these three extras under the keys lat, lng and tag.
                intent.putExtra("lat",locationElem.getLatitude());
                intent.putExtra("lng",locationElem.getLongitude());
                intent.putExtra("tag",locationElem.getDesc());
                context.startActivity(intent);
            }
        });

        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        // A recalled message uses the revoke summary in place of the location text.
        String str = getRevokeSummary();
        if (str != null) {
            return str;
        }
        return BaseApplication.getInstance().getString(R.string.summary_locate);
    }

    @Override
    public void save() {

    }



    private Uri getMapUrl(double lat, double lng) {


        // The static map query lists longitude before latitude, both for the map centre and for
        // marker A. It uses zoom 17, scale 2 and a 150*150 size.
        String url = "http://restapi.amap.com/v3/staticmap?location="
               +lng +","
                + lat
                +"&zoom=17&scale=2&size=150*150&markers=mid,,A:"
                + lng + ","
                + lat
                +"&key=YOUR_AMAP_KEY";
        Log.i("<<<<<getMapUrl",url);

        return Uri.parse(url);


    }


}
