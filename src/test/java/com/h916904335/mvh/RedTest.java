/*
 * Covers the home page list of nearby packets and the packet detail screen under Robolectric,
 * against the test server: grabbing, the countdown, comments, likes, sharing, grabbers, the
 * sender's chat and saving pictures. Tests change the server's store directly through packet and
 * claim and open the detail through open, which builds the screen from an intent and waits for the
 * sender's name. They then check views, toasts, started intents and broadcasts. offline forces
 * network failures, and the failure tests check that lists keep no old rows.
 */
package com.h916904335.mvh;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.im.MyChatActivity;
import com.h916904335.mvh.ui.activity.ImagePreviewActivity;
import com.h916904335.mvh.ui.activity.MainActivity;
import com.h916904335.mvh.ui.activity.MoreUsersActivity;
import com.h916904335.mvh.ui.activity.RedpagActivity;
import com.h916904335.mvh.ui.activity.RobRedActivity;
import com.h916904335.mvh.utils.Tools;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home page and grabbing red packets. */
public class RedTest extends AppTest {
    /**
     * One application object serves every test, so started activities and broadcasts can be read
     * back from its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeLocatesStoresThePlaceAndListsNearPackets() throws Exception {
        login(10002);
        // a fresh row 1, as the splash makes it: no place yet
        app.deleteDatabase("contact.db");
        // contact.db is deleted first so only the row inserted here exists; it has zero lat and
        // lng and null place fields, which the home page must fill in.
        DBAdapter db = new DBAdapter(app).open();
        db.insertContact(1, "阿美", 0, null, 0.0, 0.0, 0, null, null, null, 0);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = c.get();
        final ListView list = (ListView) main.findViewById(R.id.fragment_first_lv_redList);
        // Two rows in the near list mark that locating and loading are both done.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        // After locating, row 1 holds the area code, address and coordinates; lat and lng are
        // compared to within 1e-6.
        Cursor row = db.getContact(1);
        assertEquals(440305, row.getInt(row.getColumnIndex("addresscode")));
        assertEquals("广东省深圳市南山区文心五路33号", row.getString(row.getColumnIndex("address")));
        assertEquals(22.517139, row.getDouble(row.getColumnIndex("lat")), 1e-6);
        assertEquals(113.936479, row.getDouble(row.getColumnIndex("lng")), 1e-6);
        row.close();
        db.close();
        assertEquals("阿美 | 给你发了一个红包 | 小林 | 给你发了一个金币红包 |", texts(list));

        // Row 1 is the gold packet; tapping it shows the grab dialog, and its button starts the
        // detail with redId 20002, redType 1 and an origin other than sendrecord.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View grab = dialog(main).findViewById(R.id.dialog_rob_red_rob);
        assertEquals("小林 | 给你发了一个金币红包 | 抢 |", texts(grab));
        grab.performClick();
        Intent rob = shadowOf(app).getNextStartedActivity();
        assertEquals(RobRedActivity.class.getName(), rob.getComponent().getClassName());
        assertEquals(20002, rob.getIntExtra("redId", 0));
        assertEquals(1, rob.getIntExtra("redType", 0));
        assertFalse("sendrecord".equals(rob.getStringExtra("from")));

        // The send button starts RedpagActivity.
        main.findViewById(R.id.fragment_first_tv_sendRed).performClick();
        assertEquals(RedpagActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // both grabbed: back on the home page there is nothing left near
        claim(packet(20001), 10002, 100);
        // With both packets claimed by 10002, pause and resume reload the list, which must end
        // empty with the no-data view shown.
        claim(packet(20002), 10002, 100);
        c.pause().resume();
        final View none = main.findViewById(R.id.fragment_first_tv_noData);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return none.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void grabGivesOneShareAndHoldsTheScreenUntilTheCountdownEnds() {
        // login returns the user's store record, so its balance can be compared with the claim
        // after the grab.
        Store.User u = login(10003);
        // Opening from firstpage makes the grab: the claim must be the packet's first, between 1
        // and 1999 hundredths, and all of it goes to the balance.
        RobRedActivity a = open(20002, 1, "firstpage");
        Store.Claim mine = packet(20002).claims.get(0);
        assertEquals(10003, mine.userId);
        assertTrue(mine.money >= 1 && mine.money < 2000);
        assertEquals(mine.money, u.balance);
        // The amount prints through String.valueOf(money / 100.0), so 150 shows as "1.5", not
        // "1.50".
        assertEquals(String.valueOf(mine.money / 100.0), text(a, R.id.activity_rob_tv_money));
        assertEquals("金包详情", text(a, R.id.activity_rob_tv_title_text));
        // A gold packet opened from the home page shows a 29s countdown, during which back and the
        // title's left view must not close the screen.
        assertEquals("29s", text(a, R.id.activity_rob_tv_timeCounter));
        assertTrue(((WebView) a.findViewById(R.id.activity_rob_wv_goldContent)).getVisibility() == View.VISIBLE);

        back(a);
        a.findViewById(R.id.activity_rob_ll_leftView).performClick();
        assertFalse(a.isFinishing());
        // Moving the looper clock 30 seconds runs the countdown out; the counter hides, and back
        // then finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.GONE, a.findViewById(R.id.activity_rob_tv_timeCounter).getVisibility());
        back(a);
        assertTrue(a.isFinishing());

        // a second grab gets no second share; the screen shows the first one
        a = open(20002, 1, "firstpage");
        // The second grab only toasts: the claim count stays 1, the balance is unchanged and the
        // screen shows the first amount.
        assertEquals("您已经领过这个红包了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, packet(20002).claims.size());
        assertEquals(mine.money, u.balance);
        assertEquals(String.valueOf(mine.money / 100.0), text(a, R.id.activity_rob_tv_money));

        // a packet for women only is not his to grab
        packet(20004).sexCode = 0;
        // Once sexCode is 0 on packet 20004, the grab is refused with a toast and no claim is
        // written.
        open(20004, 0, "firstpage");
        assertEquals("您不在该红包的领取范围内", ShadowToast.getTextOfLatestToast());
        assertEquals(0, packet(20004).claims.size());
    }

    @Test
    public void detailShowsPicturesArticleOrVideo() {
        login(10001);
        // Opened from sendrecord the screen makes no grab and shows no countdown; packet 20001
        // shows 1.2, an existing like, two pictures in the grid and two grabbers, with no more
        // link.
        RobRedActivity a = open(20001, 0, "sendrecord");
        assertEquals("阿美", text(a, R.id.activity_rob_tv_userName));
        assertEquals("1.2", text(a, R.id.activity_rob_tv_money));
        assertEquals("已赞", text(a, R.id.activity_rob_tv_likeText));
        assertEquals("新店开业，欢迎来喝咖啡！", text(a, R.id.activity_rob_tv_contents));
        assertEquals(2, ((GridView) a.findViewById(R.id.activity_rob_gv_showPic)).getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.activity_rob_iv_onePic).getVisibility());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.activity_rob_rv_userList)).getAdapter().getItemCount());
        assertEquals(View.GONE, a.findViewById(R.id.activity_rob_tv_moreUser).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.activity_rob_tv_timeCounter).getVisibility());
        // With no countdown the left view closes the screen at once.
        a.findViewById(R.id.activity_rob_ll_leftView).performClick();
        assertTrue(a.isFinishing());

        // A packet with a single picture shows it in the one-picture view and hides the grid.
        a = open(20004, 0, "sendrecord");
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_rob_iv_onePic).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.activity_rob_gv_showPic).getVisibility());

        // A gold packet hides the plain area and loads its article into the WebView through
        // loadDataWithBaseURL.
        a = open(20002, 1, "sendrecord");
        assertEquals(View.GONE, a.findViewById(R.id.activity_rob_ll_notGoldArea).getVisibility());
        WebView page = (WebView) a.findViewById(R.id.activity_rob_wv_goldContent);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("本周六一起去爬山"));

        // redType 2 uses the silver title and a video player; clicking the player sets its
        // VideoView's URI to the server's oss path.
        a = open(20003, 2, "sendrecord");
        assertEquals("银包详情", text(a, R.id.activity_rob_tv_title_text));
        assertEquals("珠江边夜钓，来看看我的收获", text(a, R.id.activity_rob_tv_contents));
        View player = a.findViewById(R.id.activity_rob_jcv_videoPlayer);
        assertEquals(View.VISIBLE, player.getVisibility());
        player.performClick();
        VideoView video = (VideoView) a.findViewById(R.id.jc_video_vv_video);
        assertEquals(server.url() + "/oss/wanmi/video1.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void leavingBeforeTheDetailComesIsQuiet() {
        login(10001);
        Intent i = new Intent(app, RobRedActivity.class).putExtra("redId", 20001).putExtra("redType", 0)
                .putExtra("from", "sendrecord");
        // the server answers only once the user has left
        synchronized (server.store()) {
            // The whole lifecycle, up to destroy, runs while the test holds the store's monitor.
            Robolectric.buildActivity(RobRedActivity.class, i).setup().pause().stop().destroy();
        }
        // Waiting until OkHttp has no running calls lets the late answer reach the destroyed
        // screen; a fresh open must still work after it.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0;
            }
        });
        assertEquals("阿美", text(open(20001, 0, "sendrecord"), R.id.activity_rob_tv_userName));
    }

    @Test
    public void commentsPageByScrollingAndANewOneComesFirst() {
        login(10003);
        // Ten comments by 10001 go in oldest first: (20 - i) minutes makes i = 1 nineteen minutes
        // old and i = 10 ten minutes old.
        for (int i = 1; i <= 10; i++) {
            Store.Comment c = new Store.Comment();
            c.id = server.store().newId();
            c.userId = 10001;
            c.content = "第" + i + "条";
            c.time = System.currentTimeMillis() - (20 - i) * 60000L;
            packet(20002).comments.add(c);
        }
        final RobRedActivity a = open(20002, 1, "sendrecord");
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_rob_rv_commentList);
        // The first page holds 8 comments; one scroll to the end brings the other 2, and another
        // finds no more and toasts.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 8;
            }
        });
        assertEquals(View.GONE, a.findViewById(R.id.activity_rob_tv_noWords).getVisibility());
        scrollDown(a);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 10;
            }
        });
        scrollDown(a);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "没有更多内容可加载".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // The says area opens the input; sending with the field empty is refused with a toast.
        a.findViewById(R.id.activity_rob_ll_saysArea).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_rob_ll_sendArea).getVisibility());
        a.findViewById(R.id.activity_rob_bt_send).performClick();
        assertEquals("不能发送空内容", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.activity_rob_et_words)).setText("爬山算我一个");
        // A sent comment reloads the list from its first page, so the count is 8 again with the
        // new comment as the top row; in the store it is the 11th, at index 10.
        a.findViewById(R.id.activity_rob_bt_send).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 8 && list.getChildCount() > 0;
            }
        });
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(list.getChildAt(0)).contains("爬山算我一个"));
        assertEquals(11, packet(20002).comments.size());
        assertEquals(10003, packet(20002).comments.get(10).userId);
    }

    @Test
    public void aNewCommentWhoseListFailsToReloadLeavesNoOldRows() {
        login(10003);
        RobRedActivity a = open(20001, 0, "sendrecord");
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_rob_rv_commentList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        a.findViewById(R.id.activity_rob_ll_saysArea).performClick();
        ((TextView) a.findViewById(R.id.activity_rob_et_words)).setText("好喝");
        a.findViewById(R.id.activity_rob_bt_send).performClick();
        // the comment is taken, then the list's reload finds no network
        offline();
        // The error toast marks the failed reload; the list must then hold no children at all.
        waitForToast("后台服务错误");
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void likeAndUnlike() {
        login(10003);
        final RobRedActivity a = open(20002, 1, "sendrecord");
        assertEquals("点赞", text(a, R.id.activity_rob_tv_likeText));
        // The first tap likes; the second comes at the same clock time.
        a.findViewById(R.id.activity_rob_ll_likeArea).performClick();
        // A quick second tap sends nothing and changes nothing.
        a.findViewById(R.id.activity_rob_ll_likeArea).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已赞".equals(text(a, R.id.activity_rob_tv_likeText));
            }
        });
        assertTrue(packet(20002).likes.contains(10003));
        // Moving the clock 2 seconds past the earlier taps lets the next tap count, so it unlikes
        // and removes 10003 from the likes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(R.id.activity_rob_ll_likeArea).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "点赞".equals(text(a, R.id.activity_rob_tv_likeText));
            }
        });
        assertFalse(packet(20002).likes.contains(10003));
    }

    @Test
    public void shareNeedsWeChatAndSendsThePacketsPage() throws Exception {
        login(10003);
        RobRedActivity a = open(20002, 1, "sendrecord");
        // With no WeChat installed, share stops at a toast.
        a.findViewById(R.id.activity_rob_ll_shareArea).performClick();
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());

        // After installing and moving the clock 2 seconds, share starts an activity in WeChat's
        // package whose web page URL ends with Tools.encrypt of the packet id.
        installWeChat();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        a.findViewById(R.id.activity_rob_ll_shareArea).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("http://share.example/share/goldbag.htm?" + Tools.encrypt("20002"),
                sent.getStringExtra("_wxwebpageobject_webpageUrl"));
    }

    @Test
    public void grabbersArePagedAndARowOpensTheChat() {
        login(10003);
        // Ten new users each claim 50 on packet 20004; the detail then lists 10 grabbers, and the
        // more link opens the full list.
        for (int i = 1; i <= 10; i++) {
            Store.User g = server.store().addUser();
            g.name = "路人" + i;
            claim(packet(20004), g.id, 50);
        }
        RobRedActivity a = open(20004, 0, "sendrecord");
        assertEquals(10, ((RecyclerView) a.findViewById(R.id.activity_rob_rv_userList)).getAdapter().getItemCount());
        a.findViewById(R.id.activity_rob_tv_moreUser).performClick();
        MoreUsersActivity more = next(MoreUsersActivity.class);
        final RecyclerView list = (RecyclerView) more.findViewById(R.id.activity_more_rv_userList);
        // The full list's first page holds 8, newest claim first, so row 0 is the last user added.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 8;
            }
        });
        assertTrue(texts(list.getChildAt(0)).startsWith("路人10 | "));
        // With the list at its end, a drag from y 400 up to 50 counts as load more and brings the
        // other 2.
        list.scrollToPosition(7);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = more.findViewById(R.id.activity_more_srl_refresh);
        touch(refresh, MotionEvent.ACTION_DOWN, 400);
        touch(refresh, MotionEvent.ACTION_MOVE, 300);
        touch(refresh, MotionEvent.ACTION_MOVE, 50);
        touch(refresh, MotionEvent.ACTION_UP, 50);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 10;
            }
        });
        // Tapping a row opens the chat with that user's id as identify and name as messages; the
        // name is the row text up to its first space.
        View row = list.getChildAt(0);
        row.performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(MyChatActivity.class.getName(), chat.getComponent().getClassName());
        String name = texts(row).split(" ")[0];
        assertEquals(name, chat.getStringExtra("messages"));
        assertEquals(name, server.store().user(Integer.parseInt(chat.getStringExtra("identify"))).name);
    }

    @Test
    public void grabbersRefreshThatFailsLeavesNoOldRows() {
        login(10003);
        // One claim gives the list a row to lose.
        claim(packet(20004), 10001, 50);
        Intent i = new Intent(app, MoreUsersActivity.class).putExtra("redId", 20004);
        MoreUsersActivity more = Robolectric.buildActivity(MoreUsersActivity.class, i).setup().get();
        final RecyclerView list = (RecyclerView) more.findViewById(R.id.activity_more_rv_userList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        offline();
        View refresh = more.findViewById(R.id.activity_more_srl_refresh);
        // This drag goes down from y 50 to 400, so it is a refresh; offline it fails and must
        // clear the rows.
        touch(refresh, MotionEvent.ACTION_DOWN, 50);
        touch(refresh, MotionEvent.ACTION_MOVE, 150);
        touch(refresh, MotionEvent.ACTION_MOVE, 400);
        touch(refresh, MotionEvent.ACTION_UP, 400);
        waitForToast("后台服务错误");
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void theSendersAvatarOpensTheChatWhenTheSenderIsKnown() {
        login(10003);
        RobRedActivity a = open(20002, 1, "sendrecord");
        // Sender 10001 has a name and avatar, so the chat intent carries the id, the name and the
        // avatar URL on the test server.
        a.findViewById(R.id.activity_rob_iv_userHead).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(MyChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10001", chat.getStringExtra("identify"));
        assertEquals("小林", chat.getStringExtra("messages"));
        assertEquals(server.url() + "/oss/wanmi/head1.png", chat.getStringExtra("userHead"));

        // a sender with no avatar can't be chatted with
        server.store().user(10001).headPortrait = "";
        // A fresh open reads the changed sender from the server; tapping the avatar then toasts
        // and starts nothing.
        a = open(20002, 1, "sendrecord");
        a.findViewById(R.id.activity_rob_iv_userHead).performClick();
        assertEquals("对方信息不完整，暂时无法聊天", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void picturesArePagedAndOneIsSavedToTheGallery() {
        login(10003);
        RobRedActivity a = open(20001, 0, "sendrecord");
        GridView grid = (GridView) a.findViewById(R.id.activity_rob_gv_showPic);
        // Tapping picture 1 opens the preview on it, shown as "2/2", with delete hidden; setting
        // the pager to 0 updates the counter.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        final ImagePreviewActivity preview = next(ImagePreviewActivity.class);
        assertEquals("2/2", text(preview, R.id.activity_preview_tv_imgNum));
        assertEquals(View.GONE, preview.findViewById(R.id.activity_preview_tv_delete).getVisibility());
        ((ViewPager) preview.findViewById(R.id.activity_preview_vp_showImg)).setCurrentItem(0);
        assertEquals("1/2", text(preview, R.id.activity_preview_tv_imgNum));

        // Save shows a dialog, and its take button fetches and writes the picture.
        preview.findViewById(R.id.activity_preview_tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(preview).findViewById(R.id.dialog_video_tv_take).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "保存成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Exactly one non-empty file must be in the Wanmi folder of external storage, and the last
        // broadcast must be a media scan of that path.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Wanmi").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
    }

    @Test
    public void pictureThatCannotBeLoadedOrWrittenIsNotSaved() throws Exception {
        login(10003);
        // remove returns the bytes, so the picture can be put back after the first pass fails to
        // load it.
        byte[] red1 = server.store().objects.remove("wanmi/red1.png");
        RobRedActivity a = open(20001, 0, "sendrecord");
        GridView grid = (GridView) a.findViewById(R.id.activity_rob_gv_showPic);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final ImagePreviewActivity preview = next(ImagePreviewActivity.class);
        // the picture is not there to load, then the gallery folder can't be written
        for (int i = 0; i < 2; i++) {
            // The toast is reset on each pass so the wait sees this pass's result, and the dialog
            // must have closed.
            ShadowToast.reset();
            preview.findViewById(R.id.activity_preview_tv_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            dialog(preview).findViewById(R.id.dialog_video_tv_take).performClick();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.getTextOfLatestToast() != null && dialog(preview) == null;
                }
            });
            assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
            // After the first pass the picture is put back and a plain file named Wanmi is
            // created, so the second pass loads the picture but has no folder to write into.
            server.store().putObject("wanmi/red1.png", red1);
            new File(Environment.getExternalStorageDirectory(), "Wanmi").createNewFile();
        }
        // Neither pass may broadcast a media scan.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()));
        }
    }

    /** Opens a packet as the home page or a record list does and waits for its detail. */
    private RobRedActivity open(int redId, int redType, String from) {
        // from decides whether opening grabs (firstpage) or only shows (sendrecord), as the tests
        // above show; the wait ends once the sender's name is filled.
        Intent i = new Intent(app, RobRedActivity.class).putExtra("redId", redId).putExtra("redType", redType)
                .putExtra("from", from);
        final RobRedActivity a = Robolectric.buildActivity(RobRedActivity.class, i).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.activity_rob_tv_userName).length() > 0;
            }
        });
        return a;
    }

    /**
     * Searches the store in order; an unknown id throws AssertionError so a bad id fails the test
     * at once.
     */
    private Store.RedPacket packet(int id) {
        for (Store.RedPacket p : server.store().redPackets) {
            if (p.id == id) {
                return p;
            }
        }
        throw new AssertionError("no packet " + id);
    }

    /**
     * Adds a claim to the store with the current time; it leaves every balance as it is.
     */
    private static void claim(Store.RedPacket p, int userId, long money) {
        Store.Claim c = new Store.Claim();
        c.userId = userId;
        c.money = money;
        c.time = System.currentTimeMillis();
        p.claims.add(c);
    }

    /**
     * Sends only a key-down for back; the screen's answer to it is what the tests check.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Scrolls the packet screen from its top to its end, a while after the last time. */
    private static void scrollDown(RobRedActivity a) {
        // Idling 2 seconds first moves the clock on from the last scroll; scrolling to 0 and then
        // to 100000 makes a full move from top to bottom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View scroll = a.findViewById(R.id.activity_rob_msl_myScroll);
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
    }

    /** Takes the network away: no server answers. */
    private static void offline() {
        // Nothing listens on port 1 of the local host, so every call fails; the setting stays for
        // the rest of the test.
        System.setProperty("mvh.server", "http://127.0.0.1:1");
    }

    /**
     * Only the latest toast is compared.
     */
    private static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Each event has downTime and eventTime now and x fixed at 100; only y changes between calls,
     * and the looper is idled after each one.
     */
    private static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
