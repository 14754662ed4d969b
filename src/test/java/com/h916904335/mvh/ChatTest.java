/*
 * Drives the app's chat features end to end under Robolectric, as user 10001 talking mostly with
 * peer 10002. Messages are injected with TIMServerSide.deliver, and screens are built with
 * Robolectric controllers. Assertions read back rendered rows, toasts, notifications, badge
 * broadcasts and the server-side history. Work that finishes later is awaited with the inherited
 * waitFor, given Callable conditions from count, sent and toast, while idle drains tasks posted to
 * the main looper. Row contents are compared as strings of fields separated by " | ".
 */
package com.h916904335.mvh;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.Places;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.h916904335.mvh.im.MessageEvent;
import com.h916904335.mvh.im.MyChatActivity;
import com.h916904335.mvh.im.RefreshEvent;
import com.h916904335.mvh.ui.activity.GoldPreviewActivity;
import com.h916904335.mvh.ui.activity.ImagePreviewActivity;
import com.h916904335.mvh.ui.activity.MainActivity;
import com.h916904335.mvh.ui.activity.MapSelectActivity;
import com.h916904335.mvh.ui.activity.SystemNoticeActivity;
import com.h916904335.mvh.ui.activity.UserInfoActivity;
import com.h916904335.mvh.utils.PushUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMLocationElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMServerSide;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat: conversations, chatting, incoming messages, places, push and system notices. */
public class ChatTest extends AppTest {

    /**
     * The Robolectric application, used for the cache dir, package manager, notification service
     * and broadcasts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forgetOldScreens() {
        // The im singletons outlive the screens of a test; the push notifier stays subscribed.
        MessageEvent.getInstance().deleteObservers();
        RefreshEvent.getInstance().deleteObservers();
        // Re-adding PushUtil is why incomingMessagesReachChatListAndNotification still gets a
        // notification after its main screen is destroyed.
        MessageEvent.getInstance().addObserver(PushUtil.getInstance());
    }

    @Test
    public void conversationListShowsPeersNewestFirst() throws Exception {
        login(10001);
        TIMServerSide.deliver("10002", "10001", "你好");
        TIMServerSide.deliver("10002", "10001", "在吗");
        // Message timestamps are whole seconds (time multiplies by 1000), so sleeping over a
        // second gives the next message a strictly later time and a fixed order.
        Thread.sleep(1100);
        TIMMessage last = TIMServerSide.deliver("10003", "10001", "周末见");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = chatTab(main);
        waitFor(count(list, 2));
        // Each row's fields are unread count, peer name, last message, its time and the two slide
        // buttons; 10002's two unread messages give it the count 2 in the next row.
        assertEquals("1 | 老周 | 周末见 | " + time(last) + " | 删除 | 拉黑", row(list, 0));
        assertTrue(row(list, 1), row(list, 1).startsWith("2 | 阿美 | 在吗 | "));
        // The red dot follows the unread messages across conversations.
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_tv_redBot).getVisibility());

        // A new message moves its conversation to the top.
        Thread.sleep(1100);
        // A third unread message raises 10002's count to 3, and a location element is summarised
        // as [位置].
        TIMServerSide.deliver("10002", "10001", location(22.5431, 113.9436, "深圳市南山区科技园"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, 0).startsWith("3 | 阿美 | [位置] | ");
            }
        });

        // The IM's refresh redraws the rows, e.g. after 老周's messages were read elsewhere.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "10003").setReadMessage(null, null);
        // Marking 10003 read changes nothing on screen until onRefresh; the redrawn row then has
        // no count field and begins with the name.
        RefreshEvent.getInstance().onRefresh();
        assertTrue(row(list, 1), row(list, 1).startsWith("老周 | 周末见"));

        // Slide buttons: blacklist 老周, then delete 阿美's conversation (read first): the dot goes.
        // A second tap while the row slides out does nothing.
        View blacklist = rowView(list, 1).findViewById(R.id.chat_remind_tv_delete);
        blacklist.performClick();
        blacklist.performClick();
        assertTrue(TIMServerSide.blackList("10001").contains("10003"));
        // Blacklisting drops the conversation from the list, leaving 10002's row at position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        View delete = rowView(list, 0).findViewById(R.id.chat_remind_tv_check);
        delete.performClick();
        delete.performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        // Deleting also empties the pair's history on the server side.
        assertEquals(0, TIMServerSide.history("10001", "10002").size());
        // The dot is still visible right after the delete because its update is posted to the main
        // looper; it goes only after idle runs that task.
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_tv_redBot).getVisibility());
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.activity_main_tv_redBot).getVisibility());
    }

    @Test
    public void blacklistingTheLastConversationShowsTheEmptyText() {
        login(10001);
        TIMServerSide.deliver("10002", "10001", "你好");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = chatTab(main);
        waitFor(count(list, 1));
        // The button with id chat_remind_tv_delete is the blacklist action, as in the previous
        // test.
        rowView(list, 0).findViewById(R.id.chat_remind_tv_delete).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_chat_tv_noData).getVisibility());
    }

    @Test
    public void chatShowsHistoryAndSendsText() {
        login(10001);
        TIMServerSide.deliver("10002", "10001", "你好");
        TIMServerSide.deliver("10001", "10002", "你好呀");
        TIMServerSide.deliver("10002", "10001", location(22.5431, 113.9436, "深圳市南山区科技园"));
        TIMMessage custom = new TIMMessage();
        custom.addElement(new TIMCustomElem());
        // A message holding only a custom element, which the chat view does not list.
        TIMServerSide.deliver("10002", "10001", custom);
        MyChatActivity chat = openChat();
        final ListView messages = (ListView) chat.findViewById(R.id.activity_my_chat_lv_message);
        // Four messages were delivered but only three rows come, because the custom-element
        // message gets none.
        waitFor(count(messages, 3));
        assertEquals("阿美", ((TextView) chat.findViewById(R.id.common_title_tv_title)).getText().toString());
        assertEquals("你好", bubble(messages, 0, false));
        assertEquals("你好呀", bubble(messages, 1, true));
        assertEquals("深圳市南山区科技园", bubble(messages, 2, false));
        // Opening the chat reads the conversation, so its unread count is zero.
        assertEquals(0, conversationUnread("10002"));

        // Empty text is refused.
        chat.findViewById(R.id.activity_my_chat_bt_send).performClick();
        assertEquals("不能发送空内容", ShadowToast.getTextOfLatestToast());
        // A refused send adds no row.
        assertEquals(3, messages.getAdapter().getCount());

        ((EditText) chat.findViewById(R.id.activity_my_chat_et_input)).setText("明天见");
        chat.findViewById(R.id.activity_my_chat_bt_send).performClick();
        // The new row appears at once with its sending spinner, before the send completes.
        assertEquals(View.VISIBLE, rowOf(messages, 3).findViewById(R.id.item_message_pb_sending).getVisibility());
        waitFor(count(messages, 4));
        assertEquals("明天见", bubble(messages, 3, true));
        assertEquals(View.GONE, rowOf(messages, 3).findViewById(R.id.item_message_pb_sending).getVisibility());
        // The text reached the server under the pair's history, as its newest entry.
        assertEquals("明天见", text(last(TIMServerSide.history("10002", "10001"))));
        // A successful send clears the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.activity_my_chat_et_input)).getText().toString());

        // The peer's avatar opens their profile.
        rowOf(messages, 0).findViewById(R.id.item_message_iv_leftHead).performClick();
        // The avatar click started a profile screen; its name is filled in asynchronously, hence
        // the wait.
        final UserInfoActivity info = next(UserInfoActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) info.findViewById(R.id.activity_user_tv_userName)).getText().toString().equals("阿美");
            }
        });
        assertEquals("万mi号：10002", ((TextView) info.findViewById(R.id.activity_user_tv_wanNum)).getText().toString());
    }

    @Test
    public void chatSendsPictureAndPhoto() throws Exception {
        login(10001);
        MyChatActivity chat = openChat();
        ShadowActivity shadow = shadowOf(chat);
        // The add button reveals the area holding the picture, photo, locate and voice buttons.
        chat.findViewById(R.id.activity_my_chat_iv_add).performClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.activity_my_chat_ll_addArea).getVisibility());

        // Gallery, then the preview's sure button.
        chat.findViewById(R.id.activity_my_chat_iv_picture).performClick();
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // Writes a real 8x8 JPEG so the returned URI points at a readable file.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picked));
        // Stands in for the gallery's reply; the chat answers by starting the preview screen for a
        // result, tagged from=chat.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent previewIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals("chat", previewIntent.getStringExtra("from"));
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        preview.findViewById(R.id.activity_preview_tv_sure).performClick();
        // Hands the preview's result back to the chat, as the framework would when the preview
        // finishes.
        shadow.receiveResult(previewIntent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        waitFor(sent(1));
        // The sent image element keeps the picked file's path.
        assertEquals(picked.getPath(), ((TIMImageElem) last(TIMServerSide.history("10002", "10001")).getElement(0)).getPath());

        // Camera.
        chat.findViewById(R.id.activity_my_chat_iv_photo).performClick();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera reply carries only a bitmap in the "data" extra; the chat must write it to a
        // file itself, which the length check below confirms.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        waitFor(sent(2));
        String photo = ((TIMImageElem) last(TIMServerSide.history("10002", "10001")).getElement(0)).getPath();
        assertTrue(photo, new File(photo).length() > 0);
        // Both images are in the chat's list, one row each.
        assertEquals(2, ((ListView) chat.findViewById(R.id.activity_my_chat_lv_message)).getAdapter().getCount());
    }

    @Test
    public void chatSendsPlaceAndVoice() throws Exception {
        login(10001);
        MyChatActivity chat = openChat();
        // with location off nothing is sent
        Places.located = false;
        try {
            chat.findViewById(R.id.activity_my_chat_iv_locate).performClick();
            idle();
            // A failed locate only toasts; sent(1) below still counts from zero.
            assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        } finally {
            Places.located = true;
        }
        chat.findViewById(R.id.activity_my_chat_iv_locate).performClick();
        waitFor(sent(1));
        TIMLocationElem place = (TIMLocationElem) last(TIMServerSide.history("10002", "10001")).getElement(0);
        // The place sent is the located one, not anything typed by the user.
        assertEquals("广东省深圳市南山区文心五路33号", place.getDesc());
        assertEquals(22.517139, place.getLatitude(), 1e-6);

        chat.findViewById(R.id.activity_my_chat_iv_voice).performClick();
        TextView say = (TextView) chat.findViewById(R.id.activity_my_chat_tv_say);
        assertEquals(View.VISIBLE, say.getVisibility());
        // Slide up to cancel, then hold for a second and release to send.
        touch(say, MotionEvent.ACTION_DOWN, 10);
        assertEquals("松开 发送，上滑取消", say.getText().toString());
        // Releasing above the view cancels, so no voice message is sent; the next send is the
        // second history entry.
        touch(say, MotionEvent.ACTION_UP, -50);
        touch(say, MotionEvent.ACTION_DOWN, 10);
        // Holding a little over a second gives a recording of duration 1.
        Thread.sleep(1100);
        touch(say, MotionEvent.ACTION_UP, 10);
        waitFor(sent(2));
        assertEquals(1, ((TIMSoundElem) last(TIMServerSide.history("10002", "10001")).getElement(0)).getDuration());
        ListView messages = (ListView) chat.findViewById(R.id.activity_my_chat_lv_message);
        // A voice bubble shows its duration in seconds followed by a double quote.
        assertEquals("1\"", bubble(messages, 1, true));
    }

    @Test
    public void draftIsKeptAndListed() throws Exception {
        login(10001);
        TIMServerSide.deliver("10002", "10001", "你好");
        Thread.sleep(1100);
        ActivityController<MyChatActivity> c = Robolectric.buildActivity(MyChatActivity.class, chatIntent()).setup();
        ((EditText) c.get().findViewById(R.id.activity_my_chat_et_input)).setText("晚点再说");
        // Leaving by the title's back button, then running the full teardown, is what stores the
        // typed text as a draft.
        c.get().findViewById(R.id.common_title_ll_leftView).performClick();
        c.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = chatTab(main);
        waitFor(count(list, 1));
        // The row has no count field because opening the chat read the message, and its last text
        // is the draft with the [草稿] prefix.
        assertTrue(row(list, 0), row(list, 0).startsWith("阿美 | [草稿]晚点再说 | "));

        MyChatActivity again = openChat();
        // Reopening the chat puts the draft back into the input.
        assertEquals("晚点再说", ((EditText) again.findViewById(R.id.activity_my_chat_et_input)).getText().toString());
    }

    @Test
    public void incomingMessagesReachChatListAndNotification() {
        login(10001);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final RecyclerView list = chatTab(c.get());
        // With no conversation yet, the empty text is shown.
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.fragment_chat_tv_noData).getVisibility());
        TIMServerSide.deliver("10002", "10001", "你好");
        TIMServerSide.deliver("10002", "10001", "在吗");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both messages come from one peer, so there must be a single row with count 2.
                return list.getAdapter().getItemCount() == 1 && row(list, 0).startsWith("2 | 阿美 | 在吗 | ");
            }
        });
        assertEquals(View.GONE, c.get().findViewById(R.id.fragment_chat_tv_noData).getVisibility());
        // The notice title counts unread messages and its text is the newest one; notification
        // also asserts that only one notice exists.
        assertEquals("收到2条新消息", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("在吗", notification().extras.getString(Notification.EXTRA_TEXT));
        // The launcher badge is sent as a broadcast carrying the same count.
        assertEquals(2, lastBadge());

        // With the chat open, a new message shows there and is read at once.
        rowView(list, 0).findViewById(R.id.chat_remind_ll_msgItem).performClick();
        MyChatActivity chat = next(MyChatActivity.class);
        ListView messages = (ListView) chat.findViewById(R.id.activity_my_chat_lv_message);
        waitFor(count(messages, 2));
        TIMServerSide.deliver("10002", "10001", "还在吗");
        waitFor(count(messages, 3));
        assertEquals("还在吗", bubble(messages, 2, false));
        // A message arriving while the chat is open is read at once.
        assertEquals(0, conversationUnread("10002"));

        // Back on the chat tab: the notification and the count are cleared.
        chat.finish();
        // Resuming the main screen clears the notice, the badge and the dot once idle runs the
        // posted work.
        c.pause().resume();
        idle();
        assertEquals(0, shadowOf(notificationManager()).getAllNotifications().size());
        assertEquals(0, lastBadge());
        assertEquals(View.GONE, c.get().findViewById(R.id.activity_main_tv_redBot).getVisibility());
        TIMServerSide.deliver("10003", "10001", "新朋友");
        waitFor(count(list, 2));
        // The count restarted after the clearing, so one new message gives 1.
        assertEquals("收到1条新消息", notification().extras.getString(Notification.EXTRA_TITLE));
        // A closed main screen no longer takes messages; the notice still comes.
        c.pause().stop().destroy();
        TIMServerSide.deliver("10003", "10001", "晚安");
        idle();
        // With the main screen destroyed, PushUtil alone still counts: the notice now reports two
        // messages.
        assertEquals("收到2条新消息", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void placeMessageOpensMapWithNavigation() {
        login(10001);
        TIMServerSide.deliver("10002", "10001", location(22.5431, 113.9436, "深圳市南山区科技园"));
        MyChatActivity chat = openChat();
        ListView messages = (ListView) chat.findViewById(R.id.activity_my_chat_lv_message);
        waitFor(count(messages, 1));
        // Tapping a place bubble opens the map screen for that place.
        rowOf(messages, 0).findViewById(R.id.item_message_fl_leftBubble).performClick();
        MapSelectActivity map = next(MapSelectActivity.class);
        assertEquals("深圳市南山区科技园", ((TextView) map.findViewById(R.id.activity_map_tv_name)).getText().toString());
        AMap aMap = ((MapView) map.findViewById(R.id.activity_map_mv_mMap)).getMap();
        // The map camera is centred on the message's latitude, and the first marker carries its
        // description.
        assertEquals(22.5431, aMap.getCameraPosition().target.latitude, 1e-6);
        assertEquals("深圳市南山区科技园", aMap.getMapScreenMarkers().get(0).getTitle());

        // No map app: a hint. With one installed: its row only, then its navigation intent.
        map.findViewById(R.id.activity_map_bt_navigate).performClick();
        // With no map app installed, navigation only toasts.
        assertEquals("您尚未安装地图应用", ShadowToast.getTextOfLatestToast());
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Installing just this one package makes the chooser show only its row.
        shadowOf(app.getPackageManager()).installPackage(gaode);
        map.findViewById(R.id.activity_map_bt_navigate).performClick();
        idle();
        Dialog dialog = dialog(map);
        assertEquals(View.GONE, dialog.findViewById(R.id.popup_map_tv_baidu).getVisibility());
        dialog.findViewById(R.id.popup_map_tv_gaode).performClick();
        Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        String uri = nav.getData().toString();
        // The navigation URI carries the message's coordinates and description as destination.
        assertTrue(uri, uri.startsWith("androidamap://route?") && uri.contains("dlat=22.5431&dlon=113.9436&dname=深圳市南山区科技园"));
    }

    @Test
    public void pushReceiverOpensNoticesAndLogs() {
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_CLICKED));
        idle();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SystemNoticeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // a notification swiped away opens nothing
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_CLICKED)
                .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, XGPushClickedResult.NOTIFACTION_DELETED_TYPE));
        idle();
        // The deleted action type is filtered out, so no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "hi").putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"key\":\"v1\"}"));
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
                .putExtra(XGPushBaseReceiver.EXTRA_TOKEN, "tok1"));
        idle();
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("<<<<<<<TPushReceiver")) {
            log += item.msg + "\n";
        }
        // The receiver logs the value of "key" from the custom JSON content and the token on
        // registration.
        assertTrue(log, log.contains("get custom value:v1") && log.contains("token=tok1]注册成功"));
    }

    @Test
    public void systemNoticesPageAndMarkRead() {
        login(10001);
        for (int i = 0; i < 10; i++) {
            Store.Notice n = new Store.Notice();
            n.id = 30000 + i;
            n.title = "活动" + i;
            n.content = "<p>活动内容" + i + "</p>";
            // Each added notice is 10 to 19 days old, so the added notices sort after the ones
            // already in the store, oldest last.
            n.time = System.currentTimeMillis() - (10 + i) * 86400000L;
            server.store().notices.add(n);
        }
        SystemNoticeActivity notices = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) notices.findViewById(R.id.activity_system_rv_notices);
        View refresh = notices.findViewById(R.id.activity_system_srl_refresh);
        // The first page holds 9 rows, the first being an unread notice titled 提现说明.
        waitFor(count(list, 9));
        assertTrue(row(list, 0), row(list, 0).startsWith("系统通知 | 未读 | ") && row(list, 0).endsWith(" | 提现说明"));
        // Dragging up loads more, to 12 rows, the last being the oldest added notice, 活动9.
        drag(refresh, -400);
        waitFor(count(list, 12));
        assertTrue(row(list, 11).endsWith(" | 活动9"));

        // Reading a notice shows it and marks it read here and on the server.
        rowView(list, 0).performClick();
        GoldPreviewActivity detail = next(GoldPreviewActivity.class);
        assertEquals("系统通知", ((TextView) detail.findViewById(R.id.common_title_tv_title)).getText().toString());
        // The detail screen shows the notice body as HTML without the paragraph tags.
        assertEquals("余额满10元即可申请提现，1至3个工作日到账。",
                shadowOf((WebView) detail.findViewById(R.id.activity_gold_wv_showGold)).getLastLoadDataWithBaseURL().data);
        Store.Notice shown = null;
        for (Store.Notice n : server.store().notices) {
            // Picks the store's notice with id 20402, the one just opened; the loop keeps the last
            // match, or null if there is none.
            shown = n.id == 20402 ? n : shown;
        }
        final Store.Notice read = shown;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server marks the notice read while the test waits, so readBy is read under
                // the store's monitor.
                synchronized (server.store()) {
                    return read.readBy.contains(10001);
                }
            }
        });
        // Once read, the row loses its 未读 field, so the time follows the label.
        assertTrue(row(list, 0), row(list, 0).startsWith("系统通知 | 2"));
        // Dragging down refreshes from the first page, back to 9 rows, and the read state survives
        // the reload.
        drag(refresh, 400);
        waitFor(count(list, 9));
        assertTrue(row(list, 0), row(list, 0).startsWith("系统通知 | 2") && row(list, 0).endsWith(" | 提现说明"));
    }

    @Test
    public void noticeOpensWithNoLoginStored() {
        // No login here: the screen shows the notice from its extras alone.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GoldPreviewActivity.class).putExtra("from", 5001)
                .putExtra("noticeId", 20402).putExtra("noticeStr", "<p>提现说明</p>");
        GoldPreviewActivity detail = Robolectric.buildActivity(GoldPreviewActivity.class, i).setup().get();
        assertEquals("<p>提现说明</p>",
                shadowOf((WebView) detail.findViewById(R.id.activity_gold_wv_showGold)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void systemNoticesPullAgainAfterANetworkFailure() {
        login(10001);
        for (int i = 0; i < 8; i++) {
            Store.Notice n = new Store.Notice();
            n.id = 30000 + i;
            n.title = "活动" + i;
            // Eight added notices bring the total to 10: 9 on the first page, then 1 more after
            // loading more.
            n.time = System.currentTimeMillis() - (10 + i) * 86400000L;
            server.store().notices.add(n);
        }
        SystemNoticeActivity notices = Robolectric.buildActivity(SystemNoticeActivity.class).setup().get();
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.activity_system_rv_notices);
        View refresh = notices.findViewById(R.id.activity_system_srl_refresh);
        waitFor(count(list, 9));
        for (int dy : new int[]{-400, 400}) {
            // The network is down for one pull (load more, then refresh); the next pull works.
            System.setProperty("mvh.server", "http://127.0.0.1:1");
            // Clears earlier toasts so the wait below cannot match one left by the previous round.
            ShadowToast.reset();
            // Laying the list out first gives it children, so the drag is judged on a real layout.
            layout(list);
            drag(refresh, dy);
            waitFor(toast(app.getString(R.string.service_error)));
            // the list keeps its rows and shows none beyond them
            assertEquals(dy < 0 ? 9 : 10, list.getAdapter().getItemCount());
            // No row beyond the items, such as a stuck loading row, is left in the list.
            assertTrue(list.getChildCount() <= list.getAdapter().getItemCount());
            System.setProperty("mvh.server", server.url());
            layout(list);
            drag(refresh, dy);
            // Retrying works: load more reaches 10, and refresh goes back to the first page of 9.
            waitFor(count(list, dy < 0 ? 10 : 9));
        }
    }

    @Test
    public void sendingFailsWhenBlockedAndShortVoiceIsDropped() {
        login(10001);
        // 10002 has blacklisted 10001, so sends to 10002 are refused.
        TIMServerSide.blackList("10002").add("10001");
        MyChatActivity chat = openChat();
        ListView messages = (ListView) chat.findViewById(R.id.activity_my_chat_lv_message);
        ((EditText) chat.findViewById(R.id.activity_my_chat_et_input)).setText("在吗");
        chat.findViewById(R.id.activity_my_chat_bt_send).performClick();
        idle();
        // The refused message stays in the list with its error icon, and nothing reaches the
        // server's history.
        assertEquals(View.VISIBLE, rowOf(messages, 0).findViewById(R.id.item_message_iv_error).getVisibility());
        assertEquals(0, TIMServerSide.history("10002", "10001").size());

        chat.findViewById(R.id.activity_my_chat_iv_voice).performClick();
        TextView say = (TextView) chat.findViewById(R.id.activity_my_chat_tv_say);
        touch(say, MotionEvent.ACTION_DOWN, 10);
        touch(say, MotionEvent.ACTION_UP, 10);
        // Releasing at once is too short: only a toast shows, and the list keeps just the failed
        // text row.
        assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(1, messages.getAdapter().getCount());
    }

    // ---- helpers

    private static void idle() {
        // Runs every task already posted to the main looper, so listeners and posted UI updates
        // have taken effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent chatIntent() {
        // The peer's display name travels in the "messages" extra; the title shows it.
        return new Intent(app, MyChatActivity.class).putExtra("identify", "10002").putExtra("messages", "阿美")
                .putExtra("userHead", server.url() + "/oss/wanmi/head2.png");
    }

    private MyChatActivity openChat() {
        // messages delivered before reach their listeners first
        idle();
        MyChatActivity chat = Robolectric.buildActivity(MyChatActivity.class, chatIntent()).setup().get();
        idle();
        return chat;
    }

    private static RecyclerView chatTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.activity_main_BB_bottomMenu)).getChildAt(2).performClick();
        idle();
        return (RecyclerView) main.findViewById(R.id.fragment_chat_rv_chatList);
    }

    private static TIMMessage location(double lat, double lng, String desc) {
        TIMMessage m = new TIMMessage();
        TIMLocationElem e = new TIMLocationElem();
        e.setLatitude(lat);
        e.setLongitude(lng);
        e.setDesc(desc);
        m.addElement(e);
        return m;
    }

    private static String time(TIMMessage m) {
        // timestamp() is in seconds, hence the factor of 1000, and the format uses the default
        // time zone, like the list row it is compared with.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(m.timestamp() * 1000));
    }

    private static TIMMessage last(List<TIMMessage> list) {
        // Expects a non-empty list; an empty one throws.
        return list.get(list.size() - 1);
    }

    private static String text(TIMMessage m) {
        // Assumes the message's first element is text; anything else fails the cast.
        return ((TIMTextElem) m.getElement(0)).getText();
    }

    private static long conversationUnread(String peer) {
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer).getUnreadMessageNum();
    }

    private static Callable<Boolean> sent(final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts every message in the 10001–10002 pair's history, so n counts received as
                // well as sent messages.
                return TIMServerSide.history("10002", "10001").size() == n;
            }
        };
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static Callable<Boolean> count(final View list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Accepts a ListView or a RecyclerView; any other view fails the cast.
                return (list instanceof ListView ? ((ListView) list).getAdapter().getCount()
                        : ((RecyclerView) list).getAdapter().getItemCount()) == n;
            }
        };
    }

    private static void layout(View v) {
        // An exact 480x4000 size is tall enough that every row in these tests is laid out and so
        // can be found.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 4000);
    }

    private static View rowView(RecyclerView list, int i) {
        layout(list);
        // Returns null for a row that is not laid out.
        return list.getLayoutManager().findViewByPosition(i);
    }

    private static String row(RecyclerView list, int i) {
        // Drops the trailing " |" that follows the last field.
        return texts(rowView(list, i)).replaceAll(" \\|$", "");
    }

    private static View rowOf(ListView list, int i) {
        layout(list);
        // ListView children are indexed from the first visible row, so the position is shifted by
        // it.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The text in the message's bubble on the expected side. */
    private static String bubble(ListView list, int i, boolean self) {
        View row = rowOf(list, i);
        // Own messages hide the whole left block and show the right bubble; the peer's show the
        // left bubble.
        assertEquals(self ? View.GONE : View.VISIBLE, row.findViewById(R.id.item_message_rl_left).getVisibility());
        return texts(row.findViewById(self ? R.id.item_message_fl_rightBubble : R.id.item_message_fl_leftBubble)).replace(" |", "");
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up share one time; only the action and the y inside the view matter to the
        // caller.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // A gesture starting at y=500 moves half of dy, then all of it, and lifts there; negative
        // dy drags upwards.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 500 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 500 + dy, 0));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification() {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        // Fails unless exactly one notification is posted, so callers also check that notices were
        // merged.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private int lastBadge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int badge = -1;
        // Keeps the last badge broadcast's count, or -1 if none was sent.
        for (Intent i : sent) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                badge = i.getIntExtra("badge_count", -1);
            }
        }
        return badge;
    }
}
