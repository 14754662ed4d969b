/*
 * Drives the red-packet send screen under Robolectric across its three tabs: 0 is the picture
 * form, 1 the video form and 2 the article form. A test usually logs a user in and opens the send
 * activity on a tab. It fills the form through its views, answers the gallery picker, and runs
 * each child activity the form starts for a result. It then checks toasts, the local draft table
 * and the packet the server's store holds. Child activities are built from the intent the host
 * recorded, copied through a Parcel, and their results are handed back by hand, so forResult must
 * precede back for each launch. Asynchronous work is awaited by polling with waitFor.
 */
package com.h916904335.mvh;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.Places;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.h916904335.mvh.dao.RedPagAdapter;
import com.h916904335.mvh.ui.activity.GoldPreviewActivity;
import com.h916904335.mvh.ui.activity.ImagePreviewActivity;
import com.h916904335.mvh.ui.activity.InterestActivity;
import com.h916904335.mvh.ui.activity.MainActivity;
import com.h916904335.mvh.ui.activity.PlayVideoActivity;
import com.h916904335.mvh.ui.activity.PreciseMatchActivity;
import com.h916904335.mvh.ui.activity.RedSettingActivity;
import com.h916904335.mvh.ui.activity.RedpagActivity;
import com.h916904335.mvh.ui.activity.SendHistoryActivity;
import com.h916904335.mvh.ui.activity.TextEditActivity;
import com.h916904335.mvh.ui.fragment.CommonRedFragment;
import com.h916904335.mvh.ui.fragment.GoldRedFragment;
import com.h916904335.mvh.ui.fragment.SilverRedFragment;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending red packets: the send screen, the three forms, targeting, upload, WeChat pay, drafts. */
public class SendTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the tasks queued on the main looper, so work the app posted has happened before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's "wanmi" preferences opened in private mode (0); the pay-order id under barbieId,
     * payType and the isPay flag that the tests read all live here.
     */
    private static SharedPreferences wanmi() {
        return app().getSharedPreferences("wanmi", 0);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A view of a screen (an activity) or of a form (a fragment). */
    private static View v(Object screen, int id) {
        // Forms live in fragments, so their views are looked up under the fragment's root view;
        // anything that is not a Fragment is cast to an Activity.
        return screen instanceof Fragment ? ((Fragment) screen).getView().findViewById(id) : ((Activity) screen).findViewById(id);
    }

    private static String str(Object screen, int id) {
        // Any id read through this must be a TextView, or the cast throws ClassCastException.
        return ((TextView) v(screen, id)).getText().toString();
    }

    private static void type(Object screen, int id, String text) {
        ((TextView) v(screen, id)).setText(text);
    }

    private static void click(Object screen, int id) {
        // Idles after the click so the toasts, dialogs and launches the click posts exist before
        // the caller asserts on them.
        v(screen, id).performClick();
        idle();
    }

    private static RedpagActivity sendScreen(int tab) {
        // setup() takes the activity through create, start and resume. The tab is then selected
        // and the looper idled, so the tab's fragment is attached before page() looks it up.
        RedpagActivity send = Robolectric.buildActivity(RedpagActivity.class).setup().get();
        ((TabLayout) send.findViewById(R.id.activity_redpag_tl_menu)).getTabAt(tab).select();
        idle();
        return send;
    }

    private static <T extends Fragment> T page(FragmentActivity a, Class<T> type) {
        // Returns the first attached fragment of the type; if none is attached, the AssertionError
        // carries the class's simple name, which points at a wrong tab.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static Store.RedPacket lastPacket(Store store) {
        // The newest packet is the last one in the store's list; an empty list throws
        // IndexOutOfBoundsException.
        return store.redPackets.get(store.redPackets.size() - 1);
    }

    /** A file on the device, as the gallery hands it over. */
    private static File file(String name) throws Exception {
        // Writes into the cache dir under the given name and replaces any earlier file of that
        // name. The 16x16 bitmap and its colour are fixed, so two calls with one name give files
        // of equal length, and the upload checks compare lengths on that basis.
        File f = new File(app().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xfff45a5a);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    /** A video file whose first frame the device's decoder reads. */
    private static File video(String name) throws Exception {
        File f = file(name);
        // Registers a 32x18 frame at time 500 for this path with the shadow retriever, so the
        // app's thumbnail code gets a frame. A file made by file() alone yields none, and the app
        // then reports a processing failure.
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 500, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        return f;
    }

    /** Plays the system picker the app opened last: the user picks the files. */
    private static void pick(Activity host, File... files) {
        // getNext removes the pending launch, so each picker launch is answered once. The
        // assertion fails if the app's latest launch for a result was not a GET_CONTENT picker.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // The first file seeds the ClipData with an empty label and the rest are appended as
        // items, as a multi-select returns them; an empty files array throws here.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        // The OK result reaches the host's onActivityResult with the request code the app used for
        // the picker.
        shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** The intent as another activity gets it: extras are copies, as between processes. */
    private static Intent parcelled(Intent intent) {
        // A round trip through a Parcel gives the receiving activity its own copies of the extras,
        // so the tests fail if screens only work by sharing objects in one process.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The read position must be rewound to the start before the intent is recreated; recycle
        // then returns the Parcel to its pool.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Starts the activity the host started for a result. */
    private static <T extends Activity> T forResult(Activity host, Class<T> type) {
        // peek leaves the launch queued, so the later back() for this child pops the same entry
        // and replies with its request code.
        ShadowActivity.IntentForResult asked = shadowOf(host).peekNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        // The child is built from a parcelled copy of the launch intent, as a separate activity
        // would receive it.
        T a = Robolectric.buildActivity(type, parcelled(asked.intent)).setup().get();
        idle();
        return a;
    }

    /** Hands the finished activity's result back to the host. */
    private static void back(Activity host, Activity done) {
        // Pops the launch that forResult peeked. The child must already be finishing, and its
        // result code and a parcelled copy of its result intent, or null when it set none, go to
        // the host.
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertTrue(done.isFinishing());
        Intent data = shadowOf(done).getResultIntent();
        shadowOf(host).receiveResult(asked.intent, shadowOf(done).getResultCode(), data == null ? null : parcelled(data));
        idle();
    }

    /** Picks a row of the bottom list dialog once its list has come from the server. */
    private static void choose(FragmentActivity a, final int row) {
        // The dialog's list fills from the server asynchronously, so the click waits until the
        // list holds more than row entries. The click passes no view and uses row as both position
        // and id.
        final ListView list = (ListView) dialog(a).findViewById(R.id.dialog_bottom_lv_infoList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > row;
            }
        });
        list.performItemClick(null, row, row);
        idle();
    }

    private static void confirm(FragmentActivity a) {
        // Presses the sure button of the dialog currently showing on the host.
        dialog(a).findViewById(R.id.dialog_sure_tv_sure).performClick();
        idle();
    }

    private static void waitForPayOrder() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The app keeps the pay order's packet id under barbieId, so the key appearing
                // marks that upload and order creation are done; the picture test checks it equals
                // the new packet's id.
                return wanmi().contains("barbieId");
            }
        });
    }

    private static void waitForToast(final String text) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares with text.equals so that no toast at all, a null, simply keeps the wait
                // going.
                return text.equals(toast());
            }
        });
    }

    /** The precise match screen confirmed with the place where the user is and a link button. */
    private static void plainMatch(RedpagActivity send, Fragment form, int row) {
        // Opens precise match from the form's row, keeps the located place and sets only a button
        // title. The packet's buttonTitle in the video test comes from this title.
        click(form, row);
        PreciseMatchActivity match = forResult(send, PreciseMatchActivity.class);
        type(match, R.id.activity_match_et_linkName, "了解更多");
        click(match, R.id.activity_match_bt_sure);
        back(send, match);
    }

    /** The picture form filled as a user does, up to its confirm dialog. */
    private static void fillPicturePacket(RedpagActivity send, File picture) {
        CommonRedFragment common = page(send, CommonRedFragment.class);
        // Content and a count of 10 pass the picture form's checks; the grid's first cell opens
        // the picker.
        type(common, R.id.fragment_common_ed_content, "到店有礼");
        type(common, R.id.fragment_common_et_count, "10");
        ((AdapterView<?>) v(common, R.id.fragment_common_gv_pictures)).performItemClick(null, 0, 0);
        pick(send, picture);
        // Precise match is only set when the form does not already show it as set, so a test that
        // configured match beforehand keeps its own filters.
        if (!"已设置".equals(str(common, R.id.fragment_common_tv_isSet))) {
            plainMatch(send, common, R.id.fragment_common_rl_precise);
        }
        // With valid input, publish opens a confirm dialog, which the caller answers with
        // confirm().
        click(common, R.id.fragment_common_bt_publish);
    }

    /** How many drafts of the type the device keeps. */
    private static int drafts(int type) {
        // Counts the draft rows of one type and closes cursor and database so repeated calls hold
        // nothing open; the tests use type 0 for pictures, 1 for articles and 2 for videos.
        RedPagAdapter db = new RedPagAdapter(app()).open();
        android.database.Cursor c = db.getContact(type);
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    /** The ids of the packets the home page lists near the user, once its list has come. */
    private List<Integer> nearby(int userId) {
        // Logs in as the given user and builds a fresh home screen, so the list reflects the
        // server's state at the moment of the call.
        login(userId);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView near = (ListView) home.findViewById(R.id.fragment_first_lv_redList);
        // The wait needs a non-empty list, so a home page with no packets nearby never satisfies
        // it. Each item is a JSONObject whose id is read with optInt, which yields 0 when absent.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return near.getAdapter() != null && near.getAdapter().getCount() > 0;
            }
        });
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < near.getAdapter().getCount(); i++) {
            ids.add(((org.json.JSONObject) near.getAdapter().getItem(i)).optInt("id"));
        }
        return ids;
    }

    /** The interest grid once its list (1000) has come from the server. */
    private static AdapterView<?> interestsLoaded(InterestActivity interests) {
        final AdapterView<?> grid = (AdapterView<?>) interests.findViewById(R.id.activity_interest_gv_all);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid counts as loaded when it holds exactly 8 entries; the positions the
                // tests pick are indices into these.
                return grid.getAdapter().getCount() == 8;
            }
        });
        return grid;
    }

    /** Drags a row onto another, as the list's ItemTouchHelper reports a drag to its callback. */
    private static void drag(RecyclerView rows, int from, int to) throws Exception {
        // ItemTouchHelper keeps its callback in the private mCallback field. The helper is taken
        // to be the list's first item decoration, since attachToRecyclerView adds it as one.
        Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) f.get(rows.getItemDecorationAt(0));
        RecyclerView.ViewHolder held = rows.findViewHolderForAdapterPosition(from);
        // Marks the row as dragged, then moves it one neighbour at a time with the same holder.
        // From 2 to 0 this calls onMove toward the holder at 1 and then the one at 0, the sequence
        // a real drag reports.
        callback.onSelectedChanged(held, ItemTouchHelper.ACTION_STATE_DRAG);
        for (int at = from; at != to; at += to > from ? 1 : -1) {
            callback.onMove(rows, held, rows.findViewHolderForAdapterPosition(at + (to > from ? 1 : -1)));
        }
        // clearView ends the drag; the 100 ms idle lets work posted during the moves run before
        // rows are looked up by position again.
        callback.clearView(rows, held);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The article's item list once it holds n items (a video's is added when its poster is made). */
    private static RecyclerView rows(Fragment gold, final int n) {
        final RecyclerView rows = (RecyclerView) v(gold, R.id.fragment_gold_rv_richList);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, and a video row appears only once its poster has
                // been made, so waiting for n also waits for pending posters.
                return rows.getAdapter().getItemCount() == n;
            }
        });
        return rows;
    }

    private static View row(RecyclerView rows, int position, int id) {
        // findViewByPosition only finds rows that are laid out and returns null otherwise, which
        // makes this throw NullPointerException.
        return rows.getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    @Test
    public void sendScreenTabsHistoryAndLeaving() {
        login(10001);
        // Tab 2 is the article form; selecting it stores payType 2 in the preferences.
        RedpagActivity send = sendScreen(2);
        TabLayout tabs = (TabLayout) send.findViewById(R.id.activity_redpag_tl_menu);
        assertEquals("红包银包金包", "" + tabs.getTabAt(0).getText() + tabs.getTabAt(1).getText() + tabs.getTabAt(2).getText());
        assertEquals(2, wanmi().getInt("payType", -1));
        // The history link opens SendHistoryActivity with name "gold", matching the selected
        // article tab.
        click(send, R.id.activity_redpag_tv_pubRecord);
        Intent history = shadowOf(send).getNextStartedActivity();
        assertEquals(SendHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("gold", history.getStringExtra("name"));

        // Back asks for confirmation first. Cancel leaves the screen open, and only the confirm
        // button finishes it.
        click(send, R.id.activity_redpag_ll_back);
        assertTrue(texts(dialog(send).getWindow().getDecorView()).contains("确定退出编辑吗?"));
        dialog(send).findViewById(R.id.dialog_sure_tv_cancel).performClick();
        idle();
        assertFalse(send.isFinishing());
        click(send, R.id.activity_redpag_ll_back);
        confirm(send);
        assertTrue(send.isFinishing());
    }

    @Test
    public void picturePacketUploadsStoresUnpaidAndAsksWeChatPay() throws Exception {
        login(10001);
        // WeChat has to be present for the pay request to be started at the end of this test.
        installWeChat();
        RedpagActivity send = sendScreen(0);
        CommonRedFragment common = page(send, CommonRedFragment.class);
        type(common, R.id.fragment_common_ed_content, "新店开业");
        type(common, R.id.fragment_common_et_count, "25");
        // A count of 25 shows a total of 2.5, a tenth per packet, and the 4-character content
        // reads 4 of 800.
        assertEquals("2.5 4/800", str(common, R.id.fragment_common_tv_allMoney) + " " + str(common, R.id.fragment_common_tv_wordNum));
        AdapterView<?> grid = (AdapterView<?>) v(common, R.id.fragment_common_gv_pictures);
        grid.performItemClick(null, 0, 0);
        pick(send, file("a.png"), file("b.png"), file("c.png"));
        // Three picked pictures give the grid four cells.
        assertEquals(4, grid.getAdapter().getCount());
        // the first picture, deleted in the preview
        grid.performItemClick(null, 0, 0);
        // The preview's delete asks for confirmation, and its take button confirms. Back returns
        // the result that shrinks the grid to three cells.
        ImagePreviewActivity preview = forResult(send, ImagePreviewActivity.class);
        click(preview, R.id.activity_preview_tv_delete);
        dialog(preview).findViewById(R.id.dialog_video_tv_take).performClick();
        click(preview, R.id.activity_preview_tv_back);
        back(send, preview);
        assertEquals(3, grid.getAdapter().getCount());

        // Publish checks precise match before the count. The first try names the missing match,
        // only then is 25 refused as not a multiple of ten, and 20 passes.
        click(common, R.id.fragment_common_bt_publish);
        assertEquals("请设置精准匹配", toast());
        plainMatch(send, common, R.id.fragment_common_rl_precise);
        assertEquals("已设置", str(common, R.id.fragment_common_tv_isSet));
        click(common, R.id.fragment_common_bt_publish);
        assertEquals("红包个数须为10的倍数", toast());
        type(common, R.id.fragment_common_et_count, "20");
        click(common, R.id.fragment_common_bt_publish);
        confirm(send);
        waitForPayOrder();

        // 20 packets at 0.1 make 2.0, stored as money 200, with type 0 for the picture form. The
        // images are b and c, and image 0 has b's length because a was deleted in the preview.
        Store.RedPacket p = lastPacket(server.store());
        assertEquals(String.valueOf(p.id), wanmi().getString("barbieId", null));
        assertFalse(p.paid);
        assertEquals("0 200 新店开业 2", p.type + " " + p.money + " " + p.content + " " + p.images.size());
        assertEquals(file("b.png").length(), server.store().object(Store.objectKey(p.images.get(0))).length);
        // The address is the one precise match located, since plainMatch kept the place.
        assertEquals("广东省深圳市南山区文心五路33号", p.address);
        // The picture draft (type 0) stores local file paths, so its content names b.png.
        RedPagAdapter drafts = new RedPagAdapter(app()).open();
        android.database.Cursor c = drafts.getContact(0);
        assertTrue(c.moveToFirst() && c.getString(c.getColumnIndex("content")).contains("b.png"));
        drafts.close();
        // The pay request targets the WeChat app's package and carries the prepay id the server
        // issued.
        Intent pay = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", pay.getComponent().getPackageName());
        assertTrue(pay.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
    }

    @Test
    public void previewShowsTheNextPictureOnceTheShownOneIsDeleted() throws Exception {
        // a tall picture first, then two wide ones
        ArrayList<String> photos = new ArrayList<String>();
        // Copies three images from the server's store into cache files named without the
        // 6-character "wanmi/" prefix.
        for (String key : new String[]{"wanmi/splash.png", "wanmi/ad1.png", "wanmi/ad2.png"}) {
            File f = new File(app().getCacheDir(), key.substring(6));
            FileOutputStream out = new FileOutputStream(f);
            out.write(server.store().object(key));
            out.close();
            photos.add(f.getPath());
        }
        // Opens the preview on position 0 as the picture form does.
        Intent show = new Intent(app(), ImagePreviewActivity.class).putStringArrayListExtra("photos", photos)
                .putExtra("position", 0).putExtra("from", "common");
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, show).setup().get();
        // Deletes the tall picture that is showing. The wait passes only when every page in the
        // pager has a drawable wider than it is tall, so no page still holds the deleted picture
        // and none is blank.
        click(preview, R.id.activity_preview_tv_delete);
        dialog(preview).findViewById(R.id.dialog_video_tv_take).performClick();
        final View pager = v(preview, R.id.activity_preview_vp_showImg);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ImageView page : find(pager, ImageView.class, new ArrayList<ImageView>())) {
                    Drawable d = page.getDrawable();
                    if (d == null || d.getIntrinsicWidth() <= d.getIntrinsicHeight()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    @Test
    public void videoPacketThumbnailPlayDeleteAndPublish() throws Exception {
        login(10001);
        // Tab 1 is the video form.
        RedpagActivity send = sendScreen(1);
        SilverRedFragment silver = page(send, SilverRedFragment.class);
        type(silver, R.id.fragment_silver_et_contents, "周末露营");
        type(silver, R.id.fragment_silver_et_redCounts, "12");
        // 12 packets show 2.4, a fifth each.
        assertEquals("2.4", str(silver, R.id.fragment_silver_tv_allMoney));
        plainMatch(send, silver, R.id.fragment_silver_rl_precise);
        // With content, count and match set, the missing video is what publish reports.
        click(silver, R.id.fragment_silver_bt_publish);
        assertEquals("请选择视频", toast());

        final View tag = v(silver, R.id.fragment_silver_iv_videoTag);
        Callable<Boolean> thumbnail = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tag.getVisibility() == View.VISIBLE;
            }
        };
        // a file the decoder gets no frame from gives no thumbnail
        click(silver, R.id.fragment_silver_iv_addVideo);
        pick(send, file("VID_20240501_090909.mp4"));
        // The failure toast is awaited because the thumbnail work finishes later, and the tag
        // stays hidden afterwards.
        waitForToast("处理失败");
        assertEquals(View.GONE, tag.getVisibility());
        File first = video("VID_20240501_101010.mp4");
        click(silver, R.id.fragment_silver_iv_addVideo);
        pick(send, first);
        // thumbnail holds once the video tag shows, which the form does after a thumbnail is made.
        waitFor(thumbnail);
        // a tap on the thumbnail plays the video; delete drops the choice
        click(silver, R.id.fragment_silver_iv_addVideo);
        // Once a video is chosen, the same view opens the player on the chosen path. The player's
        // right title button deletes the video, and the returned result hides the tag again.
        PlayVideoActivity play = forResult(send, PlayVideoActivity.class);
        assertEquals(first.getPath(), shadowOf((VideoView) play.findViewById(R.id.activity_play_vv_video)).getVideoPath());
        click(play, R.id.common_title_rl_rightView);
        back(send, play);
        assertEquals(View.GONE, tag.getVisibility());

        File second = video("VID_20240502_202020.mp4");
        click(silver, R.id.fragment_silver_iv_addVideo);
        pick(send, second);
        waitFor(thumbnail);
        click(silver, R.id.fragment_silver_bt_publish);
        // 12 is refused as not a multiple of five, and 10 passes.
        assertEquals("红包个数须为5的倍数", toast());
        type(silver, R.id.fragment_silver_et_redCounts, "10");
        click(silver, R.id.fragment_silver_bt_publish);
        confirm(send);
        waitForPayOrder();
        Store.RedPacket p = lastPacket(server.store());
        // 10 packets at 0.2 make 2.0, stored as 200, with type 2 for the video form; the button
        // title is the one plainMatch typed.
        assertEquals("2 200 周末露营 了解更多", p.type + " " + p.money + " " + p.content + " " + p.buttonTitle);
        // The uploaded video matches the second file's length, and its poster object is not empty.
        assertEquals(second.length(), server.store().object(Store.objectKey(p.videoUrl)).length);
        assertTrue(server.store().object(Store.objectKey(p.videoImgUrl)).length > 0);
        assertEquals(1, drafts(2));

        // paid: the cleared form picks a new video, and the next packet gets its own draft
        p.orderPaid = true;
        payAnswer(BaseResp.ErrCode.ERR_OK);
        silver.onResume();
        assertEquals(View.GONE, tag.getVisibility());
        click(silver, R.id.fragment_silver_iv_addVideo);
        pick(send, video("VID_20240503_080808.mp4"));
        waitFor(thumbnail);
        type(silver, R.id.fragment_silver_et_contents, "山顶日出");
        type(silver, R.id.fragment_silver_et_redCounts, "10");
        plainMatch(send, silver, R.id.fragment_silver_rl_precise);
        // sent is taken before publishing, so the wait ends when the second packet is stored. The
        // draft count is already 2 right after confirm, before the upload finishes.
        final int sent = server.store().redPackets.size() + 1;
        click(silver, R.id.fragment_silver_bt_publish);
        confirm(send);
        assertEquals(2, drafts(2));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().redPackets.size() == sent;
            }
        });
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp")
    public void articlePacketItemsTargetPreviewAndPublish() throws Exception {
        login(10001);
        // regions() readies the local region table the area picker reads.
        regions();
        RedpagActivity send = sendScreen(2);
        GoldRedFragment gold = page(send, GoldRedFragment.class);
        // Publish checks title, then title picture, then content, then target, and reports the
        // first one missing in a toast.
        click(gold, R.id.fragment_gold_bt_publish);
        assertEquals("请设置标题", toast());
        click(gold, R.id.fragment_gold_tv_setTitle);
        TextEditActivity title = forResult(send, TextEditActivity.class);
        type(title, R.id.et_txteditor_content, "周末徒步");
        click(title, R.id.activity_edit_tv_complete);
        back(send, title);
        assertEquals("周末徒步", str(gold, R.id.fragment_gold_tv_setTitle));
        click(gold, R.id.fragment_gold_bt_publish);
        assertEquals("请设置标题图片", toast());
        File cover = file("cover.png");
        click(gold, R.id.fragment_gold_iv_changePic);
        pick(send, cover);
        click(gold, R.id.fragment_gold_bt_publish);
        assertEquals("请添加图文内容", toast());

        // a text (centred, bold), two pictures put in front of it, a video at the end
        click(gold, R.id.fragment_gold_iv_add);
        click(gold, R.id.fragment_gold_ll_text);
        TextEditActivity text = forResult(send, TextEditActivity.class);
        type(text, R.id.et_txteditor_content, "集合：深圳湾");
        // The centre option and the border checkbox make the text centred and bold, as the stored
        // div's style shows later.
        click(text, R.id.mrb_font_option_center);
        click(text, R.id.mcb_font_option_border);
        click(text, R.id.activity_edit_tv_complete);
        back(send, text);
        click(gold, R.id.fragment_gold_iv_add);
        click(gold, R.id.fragment_gold_ll_photo);
        pick(send, file("p1.png"), file("p2.png"));
        click(gold, R.id.fragment_gold_iv_add);
        click(gold, R.id.fragment_gold_ll_video);
        pick(send, video("VID_20240503_090000.mp4"));
        // Four rows exist once the video's poster is made. The pictures sit in front of the text,
        // so the order is p1, p2, text, video, and the text is at position 2.
        RecyclerView rows = rows(gold, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the text goes to the top and is edited there; the first picture is replaced, the second deleted
        drag(rows, 2, 0);
        // After the drag the order is text, p1, p2, video. Editing row 0 reopens the text, row 1
        // (p1) is replaced by p3 and row 2 (p2) is deleted, leaving text, p3, video.
        row(rows, 0, R.id.item_rich_tv_content).performClick();
        idle();
        TextEditActivity edit = forResult(send, TextEditActivity.class);
        assertEquals("集合：深圳湾", str(edit, R.id.et_txteditor_content));
        type(edit, R.id.et_txteditor_content, "集合：深圳湾公园");
        click(edit, R.id.activity_edit_tv_complete);
        back(send, edit);
        row(rows, 1, R.id.item_rich_iv_headPic).performClick();
        pick(send, file("p3.png"));
        row(rows, 2, R.id.item_rich_iv_delete).performClick();
        idle();

        click(gold, R.id.fragment_gold_bt_publish);
        assertEquals("请设置红包对象", toast());
        // the target: count and money, age, trade, interest, area from the local region table
        click(gold, R.id.fragment_gold_ll_redSetting);
        RedSettingActivity set = forResult(send, RedSettingActivity.class);
        // Sure checks the count first and the area after it; 3 packets at 2 each show 6.
        click(set, R.id.activity_red_bt_sure);
        assertEquals("请输入红包个数", toast());
        type(set, R.id.activity_red_et_count, "3");
        assertEquals("6", str(set, R.id.activity_red_tv_allMoney));
        click(set, R.id.activity_red_bt_sure);
        assertEquals("请选择投放区域", toast());
        click(set, R.id.activity_red_ll_ageArea);
        // Codes are list positions plus one: age row 2 becomes ageCode 3, trade row 4 industryCode
        // 5 and interest 1 hobby 2, as the stored packet shows.
        choose(set, 2);
        click(set, R.id.activity_red_ll_trade);
        choose(set, 4);
        click(set, R.id.activity_red_ll_interest);
        InterestActivity interests = forResult(set, InterestActivity.class);
        interestsLoaded(interests).performItemClick(null, 1, 1);
        click(interests, R.id.activity_interest_bt_complete);
        back(set, interests);
        click(set, R.id.activity_red_rl_putArea);
        // The area picked here is shown as a district, and the packet later carries it as areaCode
        // 440305.
        pickArea(0, 0, 1);
        assertEquals("26-35岁 餐饮 美食 广东省深圳市南山区", str(set, R.id.activity_red_tv_ages) + " "
                + str(set, R.id.activity_red_tv_profess) + " " + str(set, R.id.activity_red_tv_interests) + " "
                + str(set, R.id.activity_red_tv_put));
        click(set, R.id.activity_red_bt_sure);
        back(send, set);
        assertEquals("已设置", str(gold, R.id.fragment_gold_tv_isSet));

        click(gold, R.id.fragment_gold_iv_preview);
        // The preview intent carries from 5000. Its HTML starts with the centred title and the
        // cover's file URL, and among the pictures it names only p3.
        Intent show = shadowOf(send).getNextStartedActivity();
        assertEquals(5000, show.getIntExtra("from", 0));
        GoldPreviewActivity preview = Robolectric.buildActivity(GoldPreviewActivity.class, show).setup().get();
        String html = shadowOf((WebView) preview.findViewById(R.id.activity_gold_wv_showGold)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<h1 style='text-align:center;'>周末徒步</h1><br/><img src='file:///" + cover.getPath()));
        assertTrue(html, html.contains("p3.png") && !html.contains("p1.png") && !html.contains("p2.png"));

        click(gold, R.id.fragment_gold_bt_publish);
        confirm(send);
        waitForPayOrder();
        Store.RedPacket p = lastPacket(server.store());
        // Type 1 is the article form, and 3 packets at 2.0 are stored as 600. sexCode stays -1
        // since this form sets no sex.
        assertEquals("1 3 600 周末徒步 440305 -1 3 5 2", p.type + " " + p.number + " " + p.money + " " + p.title + " "
                + p.areaCode + " " + p.sexCode + " " + p.ageCode + " " + p.industryCode + " " + p.hobbies);
        assertEquals(1, drafts(1));
        // The cover upload matches the local cover's length.
        assertEquals(cover.length(), server.store().object(Store.objectKey(p.titleUrl)).length);
        // the title, the cover, then the items in their new order, all at their uploaded URLs
        String article = p.content.replaceAll("(src|poster)='[^']*'", "$1");
        assertTrue(article, article.matches("<h1[^>]*>周末徒步</h1><br/><img src[^>]*/>"
                + "<div style='[^']*text-align:center;font-weight:bold;[^']*' >集合：深圳湾公园</div><br/>"
                + "<div><img [^>]*/></div><br/><div><video poster [^>]*/></div><br/>"));
        // Splitting on the server's /oss/ prefix and subtracting one counts how often it occurs, 4
        // here.
        assertEquals(4, p.content.split(server.url() + "/oss/").length - 1);

        // paid: the cleared form asks for a title again and takes three videos
        p.orderPaid = true;
        payAnswer(BaseResp.ErrCode.ERR_OK);
        gold.onResume();
        click(gold, R.id.fragment_gold_bt_publish);
        assertEquals("请设置标题", toast());
        for (int i = 1; i <= 3; i++) {
            click(gold, R.id.fragment_gold_iv_add);
            click(gold, R.id.fragment_gold_ll_video);
            pick(send, video("VID_20240505_10000" + i + ".mp4"));
            rows(gold, i);
        }
    }

    @Test
    public void articleTakesAtMostThreeVideosAndNineItems() throws Exception {
        login(10001);
        RedpagActivity send = sendScreen(2);
        GoldRedFragment gold = page(send, GoldRedFragment.class);
        for (int i = 1; i <= 3; i++) {
            click(gold, R.id.fragment_gold_iv_add);
            click(gold, R.id.fragment_gold_ll_video);
            pick(send, video("VID_20240504_10000" + i + ".mp4"));
            rows(gold, i);
        }
        // The fourth video is refused by a toast before any picker opens.
        click(gold, R.id.fragment_gold_iv_add);
        click(gold, R.id.fragment_gold_ll_video);
        assertEquals("最多只能添加三个视频", toast());
        // seven pictures picked where six fit: six are taken
        click(gold, R.id.fragment_gold_iv_add);
        click(gold, R.id.fragment_gold_ll_photo);
        File[] seven = new File[7];
        for (int i = 0; i < 7; i++) {
            seven[i] = file("q" + i + ".png");
        }
        pick(send, seven);
        // 9 rows come from 3 videos and 6 of the 7 pictures; a further add is refused at nine.
        rows(gold, 9);
        click(gold, R.id.fragment_gold_iv_add);
        assertEquals("最多能添加九条数据!", toast());
    }

    @Test
    public void articleVideoSlotsStayWhenItemsGo() throws Exception {
        login(10001);
        RedpagActivity send = sendScreen(2);
        final GoldRedFragment gold = page(send, GoldRedFragment.class);
        // a video that gives no poster is not added and takes no slot
        click(gold, R.id.fragment_gold_iv_add);
        click(gold, R.id.fragment_gold_ll_video);
        pick(send, file("VID_20240506_100000.mp4"));
        // Waits until no dialog shows on the activity, which ends the failed poster attempt.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog(gold.getActivity()) == null;
            }
        });
        // eight pictures and a video in the last place; two pictures go, two more videos fit
        click(gold, R.id.fragment_gold_iv_add);
        click(gold, R.id.fragment_gold_ll_photo);
        File[] eight = new File[8];
        for (int i = 0; i < 8; i++) {
            eight[i] = file("r" + i + ".png");
        }
        pick(send, eight);
        click(gold, R.id.fragment_gold_iv_add);
        click(gold, R.id.fragment_gold_ll_video);
        pick(send, video("VID_20240506_100001.mp4"));
        // 8 pictures and 1 video make the 9 rows.
        RecyclerView rows = rows(gold, 9);
        // Two deletions at row 0 remove two pictures and leave 7 rows. Two more videos then give 8
        // and 9, which is only possible if the failed video took no slot, with the first video
        // holding one of the three.
        row(rows, 0, R.id.item_rich_iv_delete).performClick();
        idle();
        row(rows, 0, R.id.item_rich_iv_delete).performClick();
        idle();
        for (int i = 2; i <= 3; i++) {
            click(gold, R.id.fragment_gold_iv_add);
            click(gold, R.id.fragment_gold_ll_video);
            pick(send, video("VID_20240506_10000" + i + ".mp4"));
            rows(gold, 6 + i);
        }
    }

    @Test
    public void preciseMatchPlaceFiltersAndLinkReachTheServer() throws Exception {
        login(10001);
        RedpagActivity send = sendScreen(0);
        click(page(send, CommonRedFragment.class), R.id.fragment_common_rl_precise);
        PreciseMatchActivity match = forResult(send, PreciseMatchActivity.class);
        AMap map = ((MapView) match.findViewById(R.id.activity_match_mv_mMap)).getMap();
        // The map opens with one marker titled with the located address.
        assertEquals("广东省深圳市南山区文心五路33号", map.getMapScreenMarkers().get(0).getTitle());
        // suggestions while typing; a search moves the map and the pin names the new centre
        type(match, R.id.activity_match_ed_searchInput, "深圳湾");
        idle();
        ListView tips = (ListView) match.findViewById(R.id.activity_match_lv_position);
        // The first suggestion for the typed text, chosen and searched, moves the marker to that
        // place.
        assertEquals("深圳市南山区深圳湾公园", tips.getAdapter().getItem(0));
        tips.performItemClick(null, 0, 0);
        click(match, R.id.activity_match_bt_searchBtn);
        assertEquals("广东省深圳市南山区滨海大道深圳湾段深圳湾公园", map.getMapScreenMarkers().get(0).getTitle());

        // Tapping woman twice toggles it off, then man is chosen, which gives sexCode 1.
        click(match, R.id.activity_match_tv_woman);
        click(match, R.id.activity_match_tv_woman);
        click(match, R.id.activity_match_tv_man);
        click(match, R.id.activity_match_ll_ageArea);
        choose(match, 1);
        click(match, R.id.activity_match_ll_trade);
        choose(match, 0);
        // Age row 1 and trade row 0 are shown once chosen.
        assertEquals("18-25岁 互联网", str(match, R.id.activity_match_tv_ages) + " " + str(match, R.id.activity_match_tv_profess));
        click(match, R.id.activity_match_ll_interest);
        InterestActivity interests = forResult(match, InterestActivity.class);
        AdapterView<?> grid = interestsLoaded(interests);
        // Completing with no interest is refused.
        click(interests, R.id.activity_interest_bt_complete);
        assertEquals("请至少选择一个", toast());
        // three picked, one dropped, another picked, then a fourth is refused
        for (int i : new int[]{0, 2, 4, 2, 6}) {
            grid.performItemClick(null, i, i);
        }
        // Picks raise no toast of their own, so the empty-complete toast is still the latest; the
        // picks leave positions 0, 4 and 6 selected.
        assertEquals("请至少选择一个", toast());
        // A fourth interest is refused.
        grid.performItemClick(null, 1, 1);
        assertEquals("最多选择三个", toast());
        click(interests, R.id.activity_interest_bt_complete);
        back(match, interests);
        // The chosen interests are shown joined with the enumeration comma.
        assertEquals("旅行、音乐、读书", str(match, R.id.activity_match_tv_interests));
        type(match, R.id.activity_match_et_linkName, "进店看看");
        type(match, R.id.activity_match_et_linkAddress, "http://shop.example/7");
        click(match, R.id.activity_match_bt_sure);
        back(send, match);

        // fillPicturePacket finds precise match already set and keeps these filters.
        fillPicturePacket(send, file("shop.png"));
        confirm(send);
        waitForPayOrder();
        Store.RedPacket p = lastPacket(server.store());
        // The packet carries the searched place and its latitude 22.50906.
        assertEquals("广东省深圳市南山区滨海大道深圳湾段深圳湾公园", p.address);
        assertEquals(22.50906, p.lat, 1e-6);
        // Age row 1 gives 2, trade row 0 gives 1, and interests 0, 4 and 6, with 2 toggled off,
        // give 1,5,7.
        assertEquals("440305 1 2 1 1,5,7", p.areaCode + " " + p.sexCode + " " + p.ageCode + " " + p.industryCode + " " + p.hobbies);
        assertEquals("进店看看 http://shop.example/7", p.buttonTitle + " " + p.linkUrl);

        // sent out, it reaches only users whose profile meets each filter
        p.paid = true;
        assertFalse(nearby(10003).contains(p.id));
        Store.User u = server.store().user(10003);
        u.ageCode = 2;
        u.industryCode = 1;
        u.hobbies.add(7);
        assertTrue(nearby(10003).contains(p.id));
    }

    @Test
    public void preciseMatchBearsAFailedFixSearchOrGeocode() throws Exception {
        login(10001);
        RedpagActivity send = sendScreen(0);
        // located is a static switch; finally restores it, so a throwing launch cannot leave later
        // tests without a location.
        Places.located = false;
        PreciseMatchActivity match;
        try {
            click(page(send, CommonRedFragment.class), R.id.fragment_common_rl_precise);
            match = forResult(send, PreciseMatchActivity.class);
        } finally {
            Places.located = true;
        }
        // The failure toast shows, and no dialog is left on the match screen.
        assertEquals("定位失败", toast());
        assertEquals(null, dialog(match));
        AMap map = ((MapView) match.findViewById(R.id.activity_match_mv_mMap)).getMap();
        // the search services answer with a failure: no result, no area code, no tips
        match.onPoiSearched(null, 1804);
        // RegeocodeAddress and RegeocodeResult are built by reflection through their (String,
        // String) and (RegeocodeAddress) constructors.
        Constructor<RegeocodeAddress> address = RegeocodeAddress.class.getDeclaredConstructor(String.class, String.class);
        Constructor<RegeocodeResult> result = RegeocodeResult.class.getDeclaredConstructor(RegeocodeAddress.class);
        address.setAccessible(true);
        result.setAccessible(true);
        match.onRegeocodeSearched(result.newInstance(address.newInstance("深圳湾海域", "")), 1000);
        assertTrue(map.getMapScreenMarkers().isEmpty());
        type(match, R.id.activity_match_ed_searchInput, "深圳湾");
        idle();
        ListView tips = (ListView) match.findViewById(R.id.activity_match_lv_position);
        // Typing yields one tip row, and a failed tips answer empties the list.
        assertEquals(1, tips.getChildCount());
        match.onGetInputtips(null, 1804);
        idle();
        assertEquals(0, tips.getChildCount());
    }

    @Test
    public void payAnswerMarksPacketPaidAndClearsForm() {
        // An unpaid packet is stored by hand with its id under barbieId, the state a publish
        // leaves behind.
        Store.User u = login(10001);
        // the picture packet this user sent: stored unpaid, its id kept for the pay answer
        Store.RedPacket p = new Store.RedPacket();
        p.id = server.store().newId();
        p.userId = u.id;
        p.money = 100;
        p.number = 10;
        p.content = "到店有礼";
        p.images.add("/oss/wanmi/red1.png");
        p.lat = 22.533191;
        p.lng = 113.935190;
        p.areaCode = 440305;
        server.store().redPackets.add(p);
        wanmi().edit().putString("barbieId", String.valueOf(p.id)).commit();
        final ActivityController<RedpagActivity> screen = Robolectric.buildActivity(RedpagActivity.class).setup();
        CommonRedFragment common = page(screen.get(), CommonRedFragment.class);
        type(common, R.id.fragment_common_ed_content, "到店有礼");
        type(common, R.id.fragment_common_et_count, "10");

        // A cancelled payment shows a toast; after resume the packet stays unpaid and the form
        // keeps its content.
        payAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付已取消", toast());
        screen.pause().resume();
        idle();
        assertFalse(p.paid);
        assertEquals("到店有礼", str(common, R.id.fragment_common_ed_content));

        // the app hears "paid" while WeChat Pay has not confirmed the order to the server
        payAnswer(BaseResp.ErrCode.ERR_OK);
        screen.pause().resume();
        // Without the server's confirmation, the app reports the order unpaid and the packet stays
        // unpaid.
        waitForToast("订单未支付");
        assertFalse(p.paid);

        // WeChat Pay confirms the order to the server, then the app hears "paid"
        p.orderPaid = true;
        payAnswer(BaseResp.ErrCode.ERR_OK);
        // The OK answer sets isPay. The resume consumes it: a success dialog shows, the packet is
        // paid, isPay returns to false, and the content is empty with a total of 0.
        assertTrue(wanmi().getBoolean("isPay", false));
        screen.pause().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog(screen.get()) != null;
            }
        });
        assertTrue(texts(dialog(screen.get()).getWindow().getDecorView()).contains("红包发送成功"));
        assertTrue(p.paid);
        assertFalse(wanmi().getBoolean("isPay", true));
        assertEquals(" 0", str(common, R.id.fragment_common_ed_content) + " " + str(common, R.id.fragment_common_tv_allMoney));

        // a user nearby finds it on the home page
        assertTrue(nearby(10003).contains(p.id));
    }

    @Test
    public void draftIsChosenFromHistoryAndReloaded() throws Exception {
        login(10001);
        String thumb = file("thumb.png").getPath();
        // Two video drafts and one picture draft are inserted. Only the type 2 rows appear under
        // the video tab, newest first, so row 1 is the first one inserted.
        RedPagAdapter drafts = new RedPagAdapter(app()).open();
        drafts.insertContact(2, "{\"content\":\"露营视频\",\"videoImgUrl\":\"" + thumb + "\",\"videoUrl\":\"/sdcard/v1.mp4\"}");
        drafts.insertContact(0, "{\"content\":\"图片红包\",\"imageUrls\":[\"" + thumb + "\"]}");
        drafts.insertContact(2, "{\"content\":\"烧烤视频\",\"videoImgUrl\":\"" + thumb + "\",\"videoUrl\":\"/sdcard/v2.mp4\"}");
        drafts.close();
        ActivityController<RedpagActivity> screen = Robolectric.buildActivity(RedpagActivity.class).setup();
        ((TabLayout) screen.get().findViewById(R.id.activity_redpag_tl_menu)).getTabAt(1).select();
        click(screen.get(), R.id.activity_redpag_tv_pubRecord);
        SendHistoryActivity history = Robolectric.buildActivity(SendHistoryActivity.class,
                shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        assertTrue(texts(history.getWindow().getDecorView()).endsWith("银包历史 | 烧烤视频 | 露营视频 |"));
        ListView list = (ListView) history.findViewById(R.id.activity_history_lv_history);
        // Picking row 1 and confirming finishes the history screen. Resuming the send screen then
        // loads that draft into the video form, with its content and the thumbnail tag.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        confirm(history);
        assertTrue(history.isFinishing());

        screen.pause().resume();
        idle();
        SilverRedFragment silver = page(screen.get(), SilverRedFragment.class);
        assertEquals("露营视频", str(silver, R.id.fragment_silver_et_contents));
        assertEquals(View.VISIBLE, v(silver, R.id.fragment_silver_iv_videoTag).getVisibility());
    }

    @Test
    public void formClosedDuringUploadSendsNothing() throws Exception {
        login(10001);
        int before = server.store().redPackets.size();
        ActivityController<RedpagActivity> screen = Robolectric.buildActivity(RedpagActivity.class).setup();
        fillPicturePacket(screen.get(), file("late.png"));
        confirm(screen.get());
        // The latest dialog is the upload's progress dialog.
        final ProgressDialog upload = (ProgressDialog) ShadowDialog.getLatestDialog();
        // the user leaves the send screen while the picture uploads
        screen.pause().stop().destroy();
        // Once the progress dialog has closed, the store holds no new packet even though the
        // upload had started.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !upload.isShowing();
            }
        });
        assertEquals(before, server.store().redPackets.size());
    }

    @Test
    public void failedUploadSendsNothing() throws Exception {
        login(10001);
        int before = server.store().redPackets.size();
        // the picked picture is gone from the device before the upload
        RedpagActivity send = sendScreen(0);
        File gone = file("gone.png");
        fillPicturePacket(send, gone);
        // Deleting the file after the form accepted it makes the upload fail, so no packet is
        // stored and no pay-order id is kept.
        assertTrue(gone.delete());
        confirm(send);
        waitForToast("上传失败");
        assertEquals(before, server.store().redPackets.size());
        assertFalse(wanmi().contains("barbieId"));
    }
}
