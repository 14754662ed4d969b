/*
 * Singleton Observable that relays the SDK's refresh callbacks to observers as a bare notification
 * with null data. The constructor registers nothing; notifications arrive only through the
 * listener that init sets on a TIMUserConfig.
 */
package com.h916904335.mvh.im;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMUserConfig;

import java.util.List;
import java.util.Observable;

/**
 * Tells observers that the SDK has refreshed its conversations.
 */
public class RefreshEvent extends Observable implements TIMRefreshListener {

    private static volatile RefreshEvent instance;

    private RefreshEvent() {
    }

    public static RefreshEvent getInstance() {
        if (instance == null) {
            synchronized (RefreshEvent.class) {
                if (instance == null) {
                    instance = new RefreshEvent();
                }
            }
        }
        return instance;
    }

    public void init(TIMUserConfig config) {
        config.setRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Without setChanged, Observable.notifyObservers would skip every observer.
        setChanged();
        notifyObservers();
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        // The changed conversations are not passed on, so observers must reload what they need.
        setChanged();
        notifyObservers();
    }
}
