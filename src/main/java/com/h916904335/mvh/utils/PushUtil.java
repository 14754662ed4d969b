/*
 * Counts incoming chat messages from other users and shows them as one replaceable notification
 * plus a launcher badge. The singleton registers itself with MessageEvent when first built, so
 * getInstance must run before messages are expected. Each accepted update raises the shared
 * counter and redraws the notification with that count. resetPushNum and reset clear the count and
 * the notification separately.
 */
package com.h916904335.mvh.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.h916904335.mvh.BaseApplication;
import com.h916904335.mvh.R;
import com.h916904335.mvh.im.CustomMessage;
import com.h916904335.mvh.im.Message;
import com.h916904335.mvh.im.MessageEvent;
import com.h916904335.mvh.im.MessageFactory;
import com.h916904335.mvh.ui.activity.MainActivity;
import com.tencent.imsdk.TIMMessage;

import java.util.Observable;
import java.util.Observer;

/**
 * Shows a notification for new chat messages, with the number received since the chat tab was
 * last opened, and puts that number on the launcher icon.
 */
public class PushUtil implements Observer {

    private static final int PUSH_ID = 1;
    private static final String CHANNEL_ID = "chat";
    private static PushUtil instance;
    /**
     * This counter is static and shared across the process. It grows by one for each shown message
     * until resetPushNum sets it back to 0.
     */
    private static int pushNum = 0;

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }

    /**
     * This is synchronized so that two first calls cannot both build an instance and register two
     * observers, which would count each message twice.
     */
    public static synchronized PushUtil getInstance() {
        if (instance == null) {
            instance = new PushUtil();
        }
        return instance;
    }

    public static void resetPushNum() {
        pushNum = 0;
    }

    /**
     * Removes the notification.
     */
    public void reset() {
        NotificationManager manager = (NotificationManager) BaseApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by PUSH_ID, the single id every notification here uses; pushNum is left
        // unchanged.
        manager.cancel(PUSH_ID);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof TIMMessage)) {
            return;
        }
        TIMMessage msg = (TIMMessage) data;
        if (msg.isSelf()) {
            return;
        }
        Message message = MessageFactory.getMessage(msg);
        // Custom messages are control messages, not shown to the user.
        if (message == null || message instanceof CustomMessage) {
            return;
        }
        // For example, three messages from others give pushNum 3, which appears in the title and
        // on the badge.
        pushNum++;
        showNotification(message.getSummary());
    }

    private void showNotification(String summary) {
        Context context = BaseApplication.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this again with an existing id does not create a second channel, so it can
            // run on every message.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.push_new_message, pushNum))
                .setContentText(summary)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        // The same PUSH_ID is used each time, so a new message replaces the shown notification
        // instead of adding another.
        manager.notify(PUSH_ID, builder.build());
        BadgeUtils.setBadgeCount(context, pushNum);
    }
}
