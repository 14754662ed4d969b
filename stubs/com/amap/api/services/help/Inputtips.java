// Stand-in for the AMap search SDK Inputtips: suggestions from the places in places.json.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.Places;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {

        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with code 1000. */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        // Tips come from matching places.json locally with result code 1000, not from the AMap web
        // service.
        for (JSONObject p : Places.match(query.keyword, query.cityLimit ? query.city : null)) {
            tips.add(new Tip(p.optString("name"), p.optString("city") + p.optString("district")));
        }
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, 1000);
                }
            }
        });
    }
}
