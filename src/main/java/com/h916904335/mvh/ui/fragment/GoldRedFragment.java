/*
 * Builds a red-packet post from a cover image, a title and up to nine rich items (images, text,
 * videos), and then uploads and publishes it. Picker and editor activities send their results to
 * onActivityResult, which adds or changes GoldRichBean entries in the list shown by
 * RichListAdapter, while goldPag collects the title, cover, match settings and location.
 * Publishing goes from checkAndPublish through a confirm dialog to uploadResource, which saves a
 * draft row, uploads every local path and rewrites the paths to the returned URLs. The handler
 * then posts the post JSON to the server and turns a successful reply into a WeChat pay request.
 * onResume either resets the form after a finished payment or reloads a saved draft, as signalled
 * through shared preferences.
 */
package com.h916904335.mvh.ui.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.ItemTouchHelperCallback;
import com.h916904335.mvh.adapter.RichListAdapter;
import com.h916904335.mvh.bean.GoldRichBean;
import com.h916904335.mvh.bean.RedPagBean;
import com.h916904335.mvh.dao.DBAdapter;
import com.h916904335.mvh.dao.RedPagAdapter;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.helper.DialogFragmentHelper;
import com.h916904335.mvh.helper.OSSUploadHelper;
import com.h916904335.mvh.interf.INumberChangeInter;
import com.h916904335.mvh.interf.UploadListener;
import com.h916904335.mvh.ui.BaseFragment;
import com.h916904335.mvh.ui.activity.GoldPreviewActivity;
import com.h916904335.mvh.ui.activity.RedSettingActivity;
import com.h916904335.mvh.ui.activity.TextEditActivity;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.MyImageTask;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoldRedFragment extends BaseFragment {


    private RecyclerView richList;
    private LinearLayout redSetting;
    private ImageView changePic;
    private TextView setTitle;
    private ImageView redBg;
    private LinearLayout addArea;
    private ImageView addBt;
    private LinearLayout addPic;
    private LinearLayout addText;
    private LinearLayout addVideo;
    private TextView isSet;
    private ImageView preview;
    private Button publish;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Row offset used by the swap animations; it is measured on the first swap and reused after
     * that.
     */
    private float translateDistance = 0;
    private static final int ANIMATION_DURATION = 300;
    private RichListAdapter adapter;
    /**
     * Video slots left. addVideoItem lowers it, while dropItem and a failed poster raise it. Both
     * directions are clamped to the range 0 to 3.
     */
    private int videoNum = 3;
    /**
     * Position in list where newly picked images are inserted. Opening the add area resets it to
     * 0, and an adapter item click sets it to that item's index. Text and video items ignore it
     * and are appended at the end.
     */
    private int addIndex = 0;
    /**
     * Items shown by RichListAdapter. Each change made here is followed by notifyDataSetChanged so
     * the rows match.
     */
    private List<GoldRichBean> list = new ArrayList<>();

    /**
     * Each picker or editor is started with its own code, and onActivityResult dispatches on it.
     * CHOOSE_ITEM_IMG, EDIT_TXT and CHOOSE_VIDEO change the item at adapter.getCurClickItemIndex()
     * in place, while the other item codes add new entries.
     */
    private static final int REQUEST_CODE_RED_SET = 1000;
    private static final int REQUEST_CODE_CHOOSE_BG = 1001;
    private static final int REQUEST_CODE_CHOOSE_ITEM_IMG = 1002;
    private static final int REQUEST_CODE_SET_TITLE = 1003;
    private static final int REQUEST_CODE_CHOOSE_ITEM_IMGS = 1004;
    private static final int REQUEST_CODE_EDIT_TXT = 1005;
    private static final int REQUEST_CODE_CHOOSE_VIDEO = 1006;
    private static final int REQUEST_CODE_CHOOSE_VIDEOS = 1007;
    private static final int REQUEST_CODE_ADD_TXT = 1008;

    /**
     * The post being assembled. It is created in initViews with type 1, takes location from
     * getDateDb, match settings from RedSettingActivity and the cover and title from the pickers,
     * and is serialized by JsonUtils at upload.
     */
    private RedPagBean goldPag = null;
    private DBAdapter dbAdapter = null;
    /**
     * True once the post has a draft row, either loaded by getHisFromDb or saved by an earlier
     * upload attempt. uploadResource checks it so that a retry does not insert the draft again.
     */
    private boolean fromDb = false;
    private SharedPreferences wmPref;
    /**
     * Read again from the wanmi preferences on every onResume. It is passed to OSSUploadHelper and
     * sent as _token when posting.
     */
    private String token;
    /**
     * Created anew in each uploadResource. Handler messages 1 and 3 dismiss it, so they depend on
     * uploadResource having run first.
     */
    private ProgressDialog progressDialog;

    /**
     * Upload and network callbacks post here so their results are handled on the main thread. Their
     * messages (1 to 5) set fromDb, so a later publish does not insert a second draft row.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages 6 and 7 come only from poster extraction, which leaves the draft untouched,
            // so they do not change fromDb.
            if (msg.what < 6) fromDb = true;
            switch (msg.what) {
                case 1://资源上传失败
                    progressDialog.dismiss();
                    TipsUtils.showToast(getActivity(), getString(R.string.upload_defeat));
                    break;
                case 2://资源上传成功
                    // msg.obj is the post JSON built once every upload succeeded, so the server
                    // request is sent from the handler's thread.
                    uploadInternet((JSONObject) msg.obj);
                    break;
                case 3://上传中
                    progressDialog.setMessage("上传中(" + msg.arg1 + "/" + msg.arg2 + ")");
                    // When the uploaded count reaches the total, for example 4/4, the dialog
                    // closes. The success path then continues through message 2.
                    if (msg.arg1 == (msg.arg2)) {
                        progressDialog.dismiss();
                    }
                    break;
                case 4:
                    DialogFragmentHelper.dismissDialog();
                    // msg.obj is the raw server reply. The progress opened by uploadInternet is
                    // closed before pay parses the reply.
                    pay((String) msg.obj);
                    break;
                case 5:
                	// A network error shows the generic toast and closes the progress that
                	// uploadInternet opened.
                	TipsUtils.showToast(getActivity());
                	DialogFragmentHelper.dismissDialog();
                	break;
                case 6:
                    DialogFragmentHelper.dismissDialog();
                    // getFirst has set the poster, and for a new video has appended the item, so
                    // the list is redrawn.
                    adapter.notifyDataSetChanged();
                    break;
                case 7:
                    DialogFragmentHelper.dismissDialog();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public int getLayoutID() {
        return R.layout.fragment_gold_red;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // versionName may be null and is passed unchanged into the RedPagBean constructor.
        SharedPreferences sp = getContext().getSharedPreferences("data",
                Context.MODE_PRIVATE);

        String versionName = sp.getString("versionName", null);

        richList = (RecyclerView) findView(R.id.fragment_gold_rv_richList);
        redSetting = (LinearLayout) findView(R.id.fragment_gold_ll_redSetting);
        changePic = (ImageView) findView(R.id.fragment_gold_iv_changePic);
        setTitle = (TextView) findView(R.id.fragment_gold_tv_setTitle);
        redBg = (ImageView) findView(R.id.fragment_gold_iv_redBg);
        addArea = (LinearLayout) findView(R.id.fragment_gold_rl_addArea);
        addBt = (ImageView) findView(R.id.fragment_gold_iv_add);
        addPic = (LinearLayout) findView(R.id.fragment_gold_ll_photo);
        addText = (LinearLayout) findView(R.id.fragment_gold_ll_text);
        addVideo = (LinearLayout) findView(R.id.fragment_gold_ll_video);
        isSet = (TextView) findView(R.id.fragment_gold_tv_isSet);
        preview = (ImageView) findView(R.id.fragment_gold_iv_preview);
        publish = (Button) findView(R.id.fragment_gold_bt_publish);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        richList.setItemAnimator(new DefaultItemAnimator());
        richList.setLayoutManager(linearLayoutManager);
        // The adapter also receives this fragment, and the item pickers it opens report back to
        // this fragment's onActivityResult.
        adapter = new RichListAdapter(list, this);
        richList.setAdapter(adapter);

        goldPag = new RedPagBean(1, versionName);
        dbAdapter = new DBAdapter(getActivity());

        // This call must come after goldPag and dbAdapter are created, because it fills goldPag
        // from dbAdapter.
        getDateDb();
    }

    @Override
    public void registerListener() {
        // Clicks on these views are handled by their ids in viewsClick.
        if (redSetting != null) {
            setOnclick(redSetting);
        }
        if (changePic != null) {
            setOnclick(changePic);
        }
        if (addBt != null) {
            setOnclick(addBt);
        }
        if (addVideo != null) {
            setOnclick(addVideo);
        }
        if (addPic != null) {
            setOnclick(addPic);
        }
        if (addText != null) {
            setOnclick(addText);
        }
        if (setTitle != null) {
            setOnclick(setTitle);
        }
        if (preview != null) {
            setOnclick(preview);
        }
        if (publish != null) {
            setOnclick(publish);
        }

        if (adapter != null) {
            // The up, down and delete actions on an item map to the animated swaps and to
            // dropItem.
            adapter.setOnDownUpChangeListener(new RichListAdapter.OnDownUpChangeListener() {
                @Override
                public void onDown(View v, int postion) {
                    swapDown(postion);
                }

                @Override
                public void onUp(View v, int postion) {
                    swapUp(postion);
                }

                @Override
                public void onDrop(View v, int postion) {
                    dropItem(postion);
                }
            });

            adapter.setOnChoiceVideoListener(new RichListAdapter.OnChoiceVideoListener() {
                @Override
                public void onStart() {
                    // A video picked from an item replaces that item in place, through the
                    // CHOOSE_VIDEO result and changeGetFirst.
                    getVideo(REQUEST_CODE_CHOOSE_VIDEO, 1);
                }
            });

            adapter.setOnItemClickListener(new RichListAdapter.OnItemClickListener() {
                @Override
                public void onClick(String itemType, int index) {
                    // The clicked index is stored first so that images picked from this item are
                    // inserted at that position.
                    addIndex = index;
                    addItem(itemType);
                }
            });
        }

        // Drag support is handled by ItemTouchHelperCallback, which gets both the adapter and the
        // RecyclerView.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(adapter, richList);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(richList);
    }

    private void addItem(String itemType) {
        switch (itemType) {
            case "img":
                // The image limit is the number of free places out of nine. For example, with 6
                // items at most 3 images can be picked.
                getPictures(REQUEST_CODE_CHOOSE_ITEM_IMGS, 9 - list.size());
                break;
            case "video":
                chooseVideo();
                break;
            case "txt":
                goTextEditor(REQUEST_CODE_ADD_TXT);
                break;
        }
    }

    private void goTextEditor(int code) {
        Intent intent = new Intent(getActivity(), TextEditActivity.class);
        // Only the title editor receives the current title under myTitle. Adding text opens an
        // empty editor, and the result comes back under the same code.
        if (code == REQUEST_CODE_SET_TITLE) {
            Bundle bundle = new Bundle();
            bundle.putString("myTitle", setTitle.getText().toString());
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, code);
    }

    @Override
    public void initData() {

    }

    @Override
    public void viewsClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // This is the sure button of the confirm dialog opened by checkAndPublish, which
            // passed this fragment as the click receiver, so confirming starts the upload.
            case R.id.dialog_sure_tv_sure:
                DialogFragmentHelper.dismissDialog();
                uploadResource();
                break;
            case R.id.dialog_sure_tv_cancel:
                DialogFragmentHelper.dismissDialog();
                break;
            case R.id.fragment_gold_tv_setTitle://编辑标题
                goTextEditor(REQUEST_CODE_SET_TITLE);
                break;
            case R.id.fragment_gold_iv_preview://预览

                // Preview needs at least one item, a title text and a cover. If any is missing,
                // nothing happens and no toast is shown.
                if (list.size() > 0 && !TextUtils.isEmpty(goldPag.getGoldText())
                        && !TextUtils.isEmpty(goldPag.getGoldTitle())) {
                    goGoldPreview();
                }
                break;
            case R.id.fragment_gold_iv_changePic://更换标题图片
                onChangeBG();
                break;
            case R.id.fragment_gold_iv_add:
                // The add area toggles only below nine items. Opening it resets addIndex to 0, so
                // images added from this menu go to the top of the list.
                if (list.size() < 9) {
                    if (addArea.getVisibility() == View.GONE) {
                        addArea.setVisibility(View.VISIBLE);
                        addBt.setImageResource(R.mipmap.gold_add_close);
                        addIndex = 0;
                    } else {
                        addArea.setVisibility(View.GONE);
                        addBt.setImageResource(R.mipmap.gold_add_open);
                    }
                } else {
                    TipsUtils.showToast(getContext(), getResources().getString(R.string.more_nine_data));
                }

                break;
            case R.id.fragment_gold_ll_text://添加文字
                // Each menu action closes the add area and restores the open icon before starting
                // its picker or editor.
                addArea.setVisibility(View.GONE);
                addBt.setImageResource(R.mipmap.gold_add_open);
                goTextEditor(REQUEST_CODE_ADD_TXT);
                break;
            case R.id.fragment_gold_ll_photo:
                addArea.setVisibility(View.GONE);
                addBt.setImageResource(R.mipmap.gold_add_open);
                getPictures(REQUEST_CODE_CHOOSE_ITEM_IMGS, 9 - list.size());
                break;
            case R.id.fragment_gold_ll_video:
                addArea.setVisibility(View.GONE);
                addBt.setImageResource(R.mipmap.gold_add_open);
                chooseVideo();
                break;
            case R.id.fragment_gold_ll_redSetting:
                intent = new Intent(getActivity(), RedSettingActivity.class);
                startActivityForResult(intent, REQUEST_CODE_RED_SET);
                break;
            case R.id.fragment_gold_bt_publish://保存并发表
                checkAndPublish();
                break;
        }
    }


    /**
     * videoNum is the number of video slots left, at most 3. The picker is offered while a video
     * slot and a free place out of 9 are left: with 9 items, or with videoNum 0, only the toast is
     * shown.
     */
    private void chooseVideo() {
        int num = videoNum;
        if (9 - list.size() < num) {
            num = 9 - list.size();
        }

        if (num == 0) {
            TipsUtils.showToast(getContext(), getResources().getString(R.string.more_three_video));
        } else {
            // num only decides whether the picker opens at all. One video is picked at a time.
            getVideo(REQUEST_CODE_CHOOSE_VIDEOS, 1);
        }
    }

    /**
     * Removing a video gives its slot back, and the clamp keeps videoNum at 3 or less.
     */
    private void dropItem(int postion) {
        if (list.get(postion).getRichType().equals("video")) {
            videoNum++;
        }

        if (videoNum > 3) {
            videoNum = 3;
        }
        list.remove(postion);
        adapter.notifyDataSetChanged();
    }

    /**
     * Moves the row at postion down one row while the row below it moves up. When the first
     * animator reports the full distance, the two list entries are swapped and the adapter is set
     * again so the list is rebuilt from the swapped data. postion needs a row below it.
     */
    private void swapDown(final int postion) {

        if (translateDistance == 0) {
            // Computed as item height plus 10. For example, a 200 pixel row gives an offset of
            // 210.
            translateDistance = adapter.getItemHeight(linearLayoutManager) + 10;
        }
        ObjectAnimator animatorDown = ObjectAnimator.ofFloat(linearLayoutManager.getChildAt(postion), "TranslationY",
                new float[]{0, translateDistance}).setDuration(ANIMATION_DURATION);

        animatorDown.start();

        animatorDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                if (val == translateDistance) {
                    Collections.swap(list, postion, postion + 1);
                    adapter.notifyDataSetChanged();
                    richList.setAdapter(adapter);
                }
            }
        });
        ObjectAnimator animatorUp = ObjectAnimator.ofFloat(linearLayoutManager.getChildAt(postion + 1),
                "TranslationY", new float[]{0, (-translateDistance)}).setDuration(ANIMATION_DURATION);
        animatorUp.start();
    }

    /**
     * The mirror of swapDown, with the row moving up and the one above moving down. postion must
     * be at least 1 so that postion - 1 exists.
     */
    private void swapUp(final int postion) {
        if (translateDistance == 0) {
            translateDistance = adapter.getItemHeight(linearLayoutManager) + 10;
        }

        ObjectAnimator animatorUp = ObjectAnimator.ofFloat(linearLayoutManager.getChildAt(postion), "TranslationY",
                new float[]{0, (-translateDistance)}).setDuration(ANIMATION_DURATION);

        animatorUp.start();
        animatorUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                if (val == -translateDistance) {
                    Collections.swap(list, postion, postion - 1);
                    adapter.notifyDataSetChanged();
                    richList.setAdapter(adapter);
                }
            }
        });

        ObjectAnimator animatorDown = ObjectAnimator.ofFloat(linearLayoutManager.getChildAt(postion - 1),
                "TranslationY", new float[]{0, translateDistance}).setDuration(ANIMATION_DURATION);
        animatorDown.start();
    }

    /**
     * Picks one image, which comes back under CHOOSE_BG and becomes the cover.
     */
    private void onChangeBG() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .forResult(REQUEST_CODE_CHOOSE_BG);
    }

    /**
     * Compression is on, with minimumCompressSize 1024, and num caps how many images can be
     * selected.
     */
    private void getPictures(int requestCode, int num) {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_QQ_style)
                .maxSelectNum(num)
                .compress(true)
                        .minimumCompressSize(1024)
                .forResult(requestCode);
    }

    /**
     * Both picked and newly recorded videos are limited to 12 seconds.
     */
    private void getVideo(int requestCode, int num) {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .maxSelectNum(num)
                .videoMaxSecond(12)
                .recordVideoSecond(12)
                .forResult(requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result is only logged, and no state changes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_RED_SET:
                    // Only the match criteria, money and number are copied. The cover, title and
                    // location already in goldPag stay. checkAndPublish compares the has_set or
                    // not_set text below to decide whether matching was configured.
                    RedPagBean redPag = (RedPagBean) data.getSerializableExtra("goldSet");

                    if (redPag != null) {
                        goldPag.setMatchAge(redPag.getMatchAge());
                        goldPag.setMatchInterest(redPag.getMatchInterest());
                        goldPag.setMatchProfess(redPag.getMatchProfess());
                        goldPag.setMatchSex(redPag.getMatchSex());
                        goldPag.setMatchArea(redPag.getMatchArea());
                        goldPag.setMoney(redPag.getMoney());
                        goldPag.setNumber(redPag.getNumber());
                        isSet.setText(getResources().getText(R.string.has_set));
                    }
                    break;
                case REQUEST_CODE_CHOOSE_BG:
                    // The first selected path becomes the cover shown in redBg and the goldTitle.
                    // uploadResource uploads it under key 0.
                    String bgUri = PictureSelector.obtainMultipleResult(data).get(0).getPath();
                    Glide.with(this)
                            .load(bgUri)
                            .into(redBg);
                    goldPag.setGoldTitle(bgUri);
                    break;
                case REQUEST_CODE_CHOOSE_ITEM_IMG://根据点击的item更换图片
                    List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
                    if (medias != null && medias.size() > 0) {
                        String richUrl = medias.get(0).getPath();
                        // The clicked item becomes an image with the new path, whatever its type
                        // was before.
                        list.get(adapter.getCurClickItemIndex()).setRichUrl(richUrl);
                        list.get(adapter.getCurClickItemIndex()).setRichType("img");
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case REQUEST_CODE_SET_TITLE:
                    // The returned title is both shown and stored as goldText. checkAndPublish
                    // compares the shown text with click_edit_title.
                    String articleTitle = data.getStringExtra("title");
                    setTitle.setText(articleTitle);
                    goldPag.setGoldText(articleTitle);
                    break;
                case REQUEST_CODE_CHOOSE_ITEM_IMGS:
                    addItemAndRefresh(data);
                    break;
                case REQUEST_CODE_EDIT_TXT:
                    GoldRichBean goldRichBean = (GoldRichBean) data.getSerializableExtra("goldBean");
                    // Only the content and style of the clicked item are replaced, so its type and
                    // path are kept.
                    list.get(adapter.getCurClickItemIndex()).setRichContent(goldRichBean.getRichContent());
                    list.get(adapter.getCurClickItemIndex()).setRichStyle(goldRichBean.getRichStyle());
                    adapter.notifyDataSetChanged();
                    break;
                case REQUEST_CODE_CHOOSE_VIDEO:
                    List<LocalMedia> uris = PictureSelector.obtainMultipleResult(data);
                    if (uris != null && uris.size() > 0) {
                        changeGetFirst(uris.get(0).getPath());
                    }
                    break;
                case REQUEST_CODE_CHOOSE_VIDEOS:
                    addVideoItem(data);
                    break;
                case REQUEST_CODE_ADD_TXT:
                    // A new text item is appended at the end, not at addIndex.
                    GoldRichBean goldBean = (GoldRichBean) data.getSerializableExtra("goldBean");
                    list.add(goldBean);
                    adapter.notifyDataSetChanged();
                    break;
            }
        } else {
            Log.i("<<GOLD", "gold onActivityResult error!");
        }
    }


    /**
     * Reads row 1 of DBAdapter for address, lat and lng, and reads userId from the wanmi
     * preferences, which defaults to 0. wmPref is kept because pay later writes barbieId through
     * it.
     */
    private void getDateDb() {
        dbAdapter.open();
        Cursor c = dbAdapter.getContact(1);
        wmPref = getActivity().getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        goldPag.setUserId(wmPref.getInt("userId", 0));

        String address = c.getString(c.getColumnIndex("address"));
        goldPag.setAddress(address);

        double lat = c.getDouble(c.getColumnIndex("lat"));
        goldPag.setLat(lat);

        double lng = c.getDouble(c.getColumnIndex("lng"));
        goldPag.setLng(lng);

        c.close();

        dbAdapter.close();

    }

    private void addItemAndRefresh(Intent data) {
        List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
        if (localMedias != null && localMedias.size() > 0) {
            ArrayList<GoldRichBean> gl = new ArrayList<>();
            for (LocalMedia localM : localMedias) {
                GoldRichBean goldRich = new GoldRichBean();
                goldRich.setRichUrl(localM.getPath());
                goldRich.setRichType("img");
                gl.add(goldRich);
            }
            // The picked images keep their order and are inserted at addIndex. For example, with
            // addIndex 2 and two picks, they become positions 2 and 3, and the old item 2 moves to
            // 4.
            list.addAll(addIndex, gl);
            adapter.notifyDataSetChanged();
        }
    }

    private void addVideoItem(Intent data) {
        // The progress shown here is closed by handler message 6 or 7 once getFirst finishes.
        DialogFragmentHelper.showProgress(getFragmentManager(), "");
        List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
        if (localMedias != null && localMedias.size() > 0) {
            // The slot is taken before the poster is known. onDataFailed gives it back if
            // extraction fails.
            videoNum--;
            if (videoNum < 0) {
                videoNum = 0;
            }
            LocalMedia localM = localMedias.get(0);
            GoldRichBean goldRich = new GoldRichBean();
            goldRich.setRichUrl(localM.getPath());
            goldRich.setRichType("video");
            getFirst(goldRich, 2);
        }
    }

    /**
     * Turns the clicked item into a video in place. Tag 1 tells getFirst not to append it, and
     * videoNum is not changed here.
     */
    private void changeGetFirst(String videoPath) {
        DialogFragmentHelper.showProgress(getFragmentManager(), "");
        GoldRichBean goldRichBean = list.get(adapter.getCurClickItemIndex());
        goldRichBean.setRichUrl(videoPath);
        goldRichBean.setRichType("video");
        getFirst(goldRichBean, 1);
    }

    private void checkAndPublish() {//点击保存并发布本地检测参数是否有误
        // The checks run in order: title, cover, at least one item, then match settings. Only the
        // first failing check shows its toast. When all pass, the confirm dialog is shown with
        // this fragment receiving its clicks.
        if (setTitle.getText().toString().equals(getResources().getString(R.string.click_edit_title))) {
            TipsUtils.showToast(getContext(), getResources().getString(R.string.please_set_title));
        } else if (TextUtils.isEmpty(goldPag.getGoldTitle())) {
            TipsUtils.showToast(getContext(), getResources().getString(R.string.please_set_picture));
        } else if (list.size() == 0) {
            TipsUtils.showToast(getContext(), getResources().getString(R.string.please_add_info));
        } else if (isSet.getText().toString().equals(getResources().getString(R.string.not_set))) {
            TipsUtils.showToast(getContext(), getResources().getString(R.string.please_set_match));
        } else {
            DialogFragmentHelper.showSureTipDialog(getFragmentManager(), getString(R.string.sure_to_send), true, this);
        }
    }

    private void uploadResource() {

        progressDialog = new ProgressDialog(getActivity());
        //组合要上传的数据
        Map<String, String> map = new HashMap<>();
        // Upload keys are "0" for the cover, "<i>m" for item i's media and "<i>p" for its poster.
        // For example, a video at index 2 gives "2m" and "2p", and a text item without a path adds
        // nothing. The string "null" is skipped because drafts store empty values that way.
        map.put("0", goldPag.getGoldTitle());//0为标题图
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i).getRichUrl()) && !list.get(i).getRichUrl().equals("null")) {
                map.put(i + "m", list.get(i).getRichUrl());
            }

            if (!TextUtils.isEmpty(list.get(i).getRichPoster()) && !list.get(i).getRichPoster().equals("null")) {
                map.put(i + "p", list.get(i).getRichPoster());
            }
        }

        // The total shown is the number of files to upload, which is also arg2 of every progress
        // message.
        progressDialog.setMessage("上传中(0/" + map.size() + ")");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The draft is saved before uploading, with the local paths, so it can be reopened from
        // the database.
        if (!fromDb) {
            insertIntoDb();
        }

        OSSUploadHelper.getInstance(token, "gold").setDatas(map, new UploadListener() {
            @Override
            public void onUploadComplete(Map<String, String> success, List<String> failure) {
                // Any failed file sends message 1, and the list keeps its local paths.
                if (failure.size() > 0) {
                    handler.sendEmptyMessage(1);//上传失败
                } else {
                    //上传成功
                    goldPag.setGoldTitle(Tools.appendUrl(success.get("0")));//标题图给主图
                    // The same conditions as when the map was built, so each key read here was put
                    // there.
                    for (int i = 0; i < list.size(); i++) {
                        if (!TextUtils.isEmpty(list.get(i).getRichUrl()) && !list.get(i).getRichUrl().equals("null")) {
                            list.get(i).setRichUrl(Tools.appendUrl(success.get(i + "m")));//给路径赋值为所上传的url
                        }

                        if (!TextUtils.isEmpty(list.get(i).getRichPoster()) && !list.get(i).getRichPoster().equals("null")) {
                            list.get(i).setRichPoster(Tools.appendUrl(success.get(i + "p")));//给海报赋值，是视频的海报
                        }

                    }
                    // The HTML is built after the paths are replaced, so it points to the uploaded
                    // URLs rather than local files.
                    goldPag.setGoldContent(produceHtml());
                    goldPag.setGoldText(setTitle.getText().toString());
                    JSONObject goldJson = JsonUtils.stringToJson(goldPag, 1);
                    Message message = new Message();
                    message.obj = goldJson;
                    message.what = 2;
                    // The post JSON is handed to the handler, which calls uploadInternet on the
                    // handler's thread.
                    handler.sendMessage(message);

                }
            }

            @Override
            public void onUploadComplete(List<String> success, List<String> failure) {

            }
        }, new INumberChangeInter() {
            @Override
            public void onNumberChange(int num) {
                Log.i("<<num>", "<num>" + num);
                Message message = new Message();
                message.what = 3;
                message.arg1 = num;
                // arg1 is the count uploaded so far and arg2 is the total, used for the "n/total"
                // message.
                message.arg2 = map.size();
                handler.sendMessage(message);
            }
        });


    }

    /**
     * Stores the post as JSON with title, text and a data array of path, content, style, poster
     * and type per item, with empty values written as "null". The row is inserted with type 1, and
     * getHisFromDb reads the same keys back.
     */
    private void insertIntoDb() {
        JSONObject goldJson = new JSONObject();
        try {
            goldJson.put("title", goldPag.getGoldTitle());
            goldJson.put("text", goldPag.getGoldText());

            JSONArray goldArr = new JSONArray();

            for (int i = 0; i < list.size(); i++) {
                JSONObject goldBean = new JSONObject();
                goldBean.put("path", ifIsNothing(list.get(i).getRichUrl()));
                goldBean.put("content", ifIsNothing(list.get(i).getRichContent()));
                goldBean.put("style", ifIsNothing(list.get(i).getRichStyle()));
                goldBean.put("poster", ifIsNothing(list.get(i).getRichPoster()));
                goldBean.put("type", list.get(i).getRichType());
                goldArr.put(goldBean);
            }

            goldJson.put("data", goldArr);
        } catch (JSONException e) {
            // A JSON error is only printed, and whatever was built is still saved.
            e.printStackTrace();
        }
        RedPagAdapter redDb = new RedPagAdapter(getActivity());
        redDb.open();
        long l = redDb.insertContact(1, goldJson.toString());
        Log.i("<<<gold db", "<><<>>>" + l);
        redDb.close();
    }

    private String ifIsNothing(String str) {

        // Null or empty becomes the string "null", which uploadResource treats as absent and
        // getHisFromDb reads back unchanged.
        return TextUtils.isEmpty(str) ? "null" : str;
    }

    /**
     * MyImageTask works from the video path and returns the poster string stored as richPoster.
     * Tag 2 appends a new item, and tag 1 updates an item already in the list.
     */
    private void getFirst(final GoldRichBean goldRichBean, final int tag) {
        MyImageTask myImageTask = new MyImageTask(goldRichBean.getRichUrl(),  getActivity());
        myImageTask.setOnDataFinishedListener(new MyImageTask.OnDataFinishedListener() {
            @Override
            public void onDataSuccessfully(String data) {
                goldRichBean.setRichPoster(data);
                if (tag == 2) {
                    list.add(goldRichBean);////添加至列表
                }
                // Message 6 redraws the list and closes the progress on the handler's thread.
                handler.sendEmptyMessage(6);
            }

            @Override
            public void onDataFailed() {
                // A new video that gets no poster is not added, so its slot is given back.
                if (tag == 2) {
                    videoNum++;
                }
                // Message 7 only closes the progress, and the list is left as it was.
                handler.sendEmptyMessage(7);
                Log.i("<<CUSTOM", "get first defeat");
            }
        });
        myImageTask.execute();
    }

    private void uploadInternet(JSONObject goldJson) {

        DialogFragmentHelper.showProgress(getFragmentManager(), "");
        String jsonStr = goldJson.toString();
        // The post JSON is passed through Tools.encrypt and sent as wmBarbieVO together with the
        // token.
        String wmUserVO = Tools.encrypt(jsonStr);
        OkHttpUtils.post().url(ApiHelper.sendPagApi())
                .addParams("wmBarbieVO", wmUserVO)
                .addParams("_token", token )
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    	Log.i("<<gold",e.getMessage()+"<ERROR>");
                        handler.sendEmptyMessage(5);
                    }

                    @Override
                    public void onResponse(String response) {
                        Message message = new Message();
                        message.what = 4;
                        message.obj = response;
                        handler.sendMessage(message);
                    }
                });
    }

    private void pay(String re) {
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), null);
        api.registerApp("WX_APP_ID_PLACEHOLDER");

        try {
            JSONObject reJson = new JSONObject(re);
            // Status 1000 builds the pay request from the reply's data fields, 1111 calls authOut,
            // and any other status shows the server message.
            if (reJson.getInt("status") == 1000) {

                JSONObject dataJson = reJson.getJSONObject("data");


                PayReq req = new PayReq();
                req.appId = "WX_APP_ID_PLACEHOLDER";
                req.partnerId = dataJson.getString("mch_id");
                req.prepayId = dataJson.getString("prepay_id");
                req.packageValue = "Sign=WXPay";
                req.nonceStr = dataJson.getString("nonce_str");
                req.timeStamp = dataJson.getString("timeStamp");
                req.sign = dataJson.getString("sign_new");
                // barbieId is saved to the wanmi preferences before the pay request is sent.
                String strBarId = dataJson.getString("barbieId");
                SharedPreferences.Editor edit = wmPref.edit();
                edit.putString("barbieId", strBarId);
                edit.commit();
                api.sendReq(req);

            } else if (reJson.getInt("status") == 1111) {
                authOut();
            } else {
                TipsUtils.showToast(getActivity(), reJson.getString("message"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Starts with a centered heading holding the encoded title text and the full-width cover, then
     * adds each item's getHtml in list order.
     */
    private String produceHtml() {
        StringBuilder stringB = new StringBuilder();

        String html = "<h1 style='text-align:center;'>" + htmlText(goldPag.getGoldText()) + "</h1>"
                + "<br/><img src='" + htmlText(goldPag.getGoldTitle()) + "' style='width:100%'/>";
        stringB.append(html);
        for (int i = 0; i < list.size(); i++) {
            html += list.get(i).getHtml();
            stringB.append(list.get(i).getHtml());
        }

        return html;
    }

    private String producePreHtml() {
        StringBuilder stringBuilder = new StringBuilder();
        String html = "<h1 style='text-align:center;'>" + htmlText(goldPag.getGoldText()) + "</h1>"
                + "<br/><img src='file:///" + htmlText(goldPag.getGoldTitle()) + "' style='width:100%'/>";
        stringBuilder.append(html);
        for (int i = 0; i < list.size(); i++) {
            html += list.get(i).getPreViewHtml();
            stringBuilder.append(list.get(i).getPreViewHtml());
        }

        Log.i("<<gold", ">>>>" + html);
        return html;
    }

    private String htmlText(String str) {
        // Encodes HTML special characters so text and paths cannot break the markup. Null becomes
        // "null".
        return str == null ? "null" : TextUtils.htmlEncode(str);
    }

    private void goGoldPreview() {
        Intent in = new Intent(getActivity(), GoldPreviewActivity.class);
        in.putExtra("from", 5000);
        // The preview activity receives the local-path HTML under goldStr.
        in.putExtra("goldStr", producePreHtml());
        startActivity(in);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("<<<gold red", "<in resume>");
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using redBg's window token.
        imm.hideSoftInputFromWindow(redBg.getWindowToken(), 0);

        SharedPreferences tokenPref = getActivity().getSharedPreferences("wanmi", Context.MODE_PRIVATE);
        token = tokenPref.getString("_token", null);

        boolean isPay = tokenPref.getBoolean("isPay", false);
        int redType = tokenPref.getInt("type", -1);
        int pagId = tokenPref.getInt("pagId", -1);
        int payType = tokenPref.getInt("payType",-1);

        // After a finished payment with payType 2, the flag is consumed and the form is reset to
        // empty. fromDb is cleared so the next publish saves a new draft.
        if (isPay && payType == 2) {

            tokenPref.edit().putBoolean("isPay", false).commit();
            list.clear();
            adapter.notifyDataSetChanged();

            redBg.setImageResource(R.mipmap.gold_title_bg);
            setTitle.setText(getString(R.string.click_edit_title));
            isSet.setText(getString(R.string.not_set));
            goldPag.setGoldTitle("");
            goldPag.setGoldText("");
            videoNum = 3;
            fromDb = false;
        }

        // Type 1 asks for draft pagId to be loaded. The flag is reset to -1 first, so the draft
        // loads only once.
        if (redType != -1) {
            if (redType == 1) {
                tokenPref.edit().putInt("type", -1).commit();
                getHisFromDb(pagId);
            }
        }

    }

    private void getHisFromDb(int pagId) {
        // fromDb is set so that publishing this draft does not insert a second row.
        fromDb = true;
        RedPagAdapter redPagAdapter = new RedPagAdapter(getActivity());
        redPagAdapter.open();
        Cursor c = redPagAdapter.getIdContact(pagId);
        String res = c.getString(c.getColumnIndex("content"));
        c.close();
        redPagAdapter.close();
        // The current items are replaced by the draft's items, and text and image fields come back
        // exactly as stored, including "null".
        list.clear();
        try {
            JSONObject resJson = new JSONObject(res);
            String title = resJson.getString("title");//主图
            String text = resJson.getString("text");//标题
            // title holds the cover path and text holds the heading, matching the keys written by
            // insertIntoDb.
            Glide.with(getActivity()).load(title).into(redBg);
            setTitle.setText(text);
            goldPag.setGoldTitle(title);
            goldPag.setGoldText(text);
            JSONArray data = resJson.getJSONArray("data");
            List<GoldRichBean> gl = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject goldObject = data.getJSONObject(i);
                GoldRichBean goldRichBean = new GoldRichBean();
                goldRichBean.setRichPoster(goldObject.getString("poster"));
                goldRichBean.setRichUrl(goldObject.getString("path"));
                goldRichBean.setRichContent(goldObject.getString("content"));
                goldRichBean.setRichStyle(goldObject.getString("style"));
                goldRichBean.setRichType(goldObject.getString("type"));
                gl.add(goldRichBean);
            }
            list.addAll(gl);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
