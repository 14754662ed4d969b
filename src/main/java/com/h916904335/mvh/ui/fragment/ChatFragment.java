/*
 * Lists chat conversations together with each peer's name and avatar fetched from the server. A
 * ConversationPresenter created in initViews reports back through the ConversationView methods.
 * For each last message that is not a CustomMessage, a single-user lookup (request type 21) builds
 * a NomalConversation, swaps out any equal entry in list and re-sorts. list is the data read by
 * the adapter, by the unread total and by the empty-state text. refresh re-sorts, redraws, toggles
 * that text and tells MainActivity whether anything is unread. onResume rereads the token,
 * refreshes and clears the badge and push counters. Errors in the batch lookup reach handler,
 * which shows a toast.
 */
package com.h916904335.mvh.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.h916904335.mvh.BaseApplication;
import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.DividerItemDecoration;
import com.h916904335.mvh.adapter.MsgRemindAdapter;
import com.h916904335.mvh.bean.RequestBean;
import com.h916904335.mvh.helper.ApiHelper;
import com.h916904335.mvh.im.Conversation;
import com.h916904335.mvh.im.ConversationPresenter;
import com.h916904335.mvh.im.ConversationView;
import com.h916904335.mvh.im.CustomMessage;
import com.h916904335.mvh.im.MessageFactory;
import com.h916904335.mvh.im.NomalConversation;
import com.h916904335.mvh.ui.BaseFragment;
import com.h916904335.mvh.ui.activity.MainActivity;
import com.h916904335.mvh.utils.BadgeUtils;
import com.h916904335.mvh.utils.JsonUtils;
import com.h916904335.mvh.utils.PushUtil;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.utils.Tools;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends BaseFragment implements ConversationView {
    /**
     * Conversations shown by the adapter; it is also summed for the unread total and checked for
     * the empty-state text in refresh.
     */
    private List<Conversation> list = new ArrayList<>();
    private Context context;
    private MsgRemindAdapter msgRemindAdapter;
    private RecyclerView chatList;
    private ConversationPresenter conversationPresenter;
    /**
     * Read in initViews and read again in each onResume, so later lookups send the most recently
     * saved token.
     */
    private String token = null;
    private TextView noChat;
    /**
     * Set to true only after a batch lookup succeeds.
     */
    private boolean isInit = false;
    @Override
    public int getLayoutID() {
        return R.layout.fragment_chat;  //Fragment视图Id
    }

    @Override
    public void registerListener() {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        token = BaseApplication.getInstance().getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);
        context = getActivity();
        chatList = (RecyclerView) findView(R.id.fragment_chat_rv_chatList);
        noChat = (TextView) findView(R.id.fragment_chat_tv_noData);
        chatList.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));
        chatList.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        // The presenter gets this fragment as its ConversationView and calls back into initView,
        // updateMessage and the other view methods below.
        conversationPresenter = new ConversationPresenter(this);
        conversationPresenter.getConversation();
        // Registers the list for a long-press context menu.
        registerForContextMenu(chatList);
        msgRemindAdapter = new MsgRemindAdapter(getActivity(), list, conversationPresenter);
        chatList.setAdapter(msgRemindAdapter);
        msgRemindAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
    }

    @Override
    public void viewsClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is reread here so lookups after a new login use the current value.
        token = BaseApplication.getInstance().getSharedPreferences("wanmi", Context.MODE_PRIVATE).getString("_token", null);
        refresh();
        // The launcher badge and push counters are reset each time the chat list resumes.
        BadgeUtils.setBadgeCount(BaseApplication.getInstance(), 0);
        PushUtil.getInstance().reset();
        PushUtil.resetPushNum();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView(List<TIMConversation> data) {
        // Empties list and gathers each conversation's peer id into myItem, in the same order as
        // data.
        list.clear();
        String[] myItem = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            myItem[i] = data.get(i).getPeer();
        }
    }


    /**
     *
     * @param message 聊天的最后一条消息
     */
    @Override
    public void updateMessage(TIMMessage message) {
        if (message == null) {
            // A null message only redraws the current list.
            msgRemindAdapter.notifyDataSetChanged();
        } else {
            // Custom messages leave list unchanged; any other message starts a lookup of its
            // conversation's peer.
            if (!(MessageFactory.getMessage(message) instanceof CustomMessage)) {
                Log.i("<<<chat >>", "<list.size()>>>"+list.size());
                getUserData(message);
            }
        }
    }

    @Override
    public void updateFriendshipMessage() {

    }

    @Override
    public void removeConversation(String identify) {
        Iterator<Conversation> iterator = list.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = iterator.next();
            // Entries with a null identify are skipped, and the loop stops after the first match,
            // so at most one entry is removed.
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(identify)) {
                iterator.remove();
                msgRemindAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {

    }

    /**
     * 刷新
     */
    @Override
    public void refresh() {
        // The empty-state text is hidden while any conversation exists and shown again when none
        // is left.
        if (list.size() != 0) {
            noChat.setVisibility(View.GONE);
        } else {
            noChat.setVisibility(View.VISIBLE);
        }
        // Ordering comes from Conversation's own compareTo.
        Collections.sort(list);
        msgRemindAdapter.notifyDataSetChanged();
        // Only a MainActivity host is told; it gets true when the total is zero. Example: unread
        // counts 3 and 0 sum to 3, so false is passed.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setUnReadBot(getTotalUnreadNum() == 0);
        }
    }

    /**
     * Adds up getUnreadNum over every entry in list; an empty list gives 0.
     */
    private long getTotalUnreadNum() {
        long i = 0;
        for(Conversation conversation : list){
            i += conversation.getUnreadNum();
        }
        return i;
    }

    private void getUserData(final TIMMessage message) {
        Log.i("<<<<<Chat", "<<one data><>");
        final RequestBean userReq = new RequestBean(getActivity(), 21);
        // The peer id of the message's conversation goes out as wxLoginUnionId; the JSON is
        // encrypted and posted as userIdVo.
        userReq.setWxLoginUnionId(message.getConversation().getPeer());
        String userStr = JsonUtils.JsonToString(userReq);
        String encrypt = Tools.encrypt(userStr);
        OkHttpUtils.post().url(ApiHelper.getCheckUserInfo()).addParams("userIdVo", encrypt)
                .addParams("_token", token)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Failures of this single lookup are only logged; list is left unchanged and no
                // toast is shown.
                Log.i("<<<<<Chat", "<<ERROR><>"+e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // Any status other than 1000 is ignored without feedback.
                    if (object.getInt("status") == 1000) {
                        JSONObject data = object.getJSONObject("data");
                        if (data != null) {
                            String headPortrait = data.getString("headPortrait");
                            String name = data.getString("name");
                            NomalConversation conversation = new NomalConversation(message.getConversation());
                            conversation.setName(name);
                            conversation.setChatId(userReq.getWxLoginUnionId());
                            conversation.setHeadImg(headPortrait);
                            // When an entry in list equals the new one by equals, the existing
                            // object is kept and taken out, so the name and avatar just fetched
                            // are not applied to it.
                            Iterator<Conversation> iterator = list.iterator();
                            while (iterator.hasNext()) {
                                Conversation c = iterator.next();
                                if (conversation.equals(c)) {
                                    conversation = (NomalConversation) c;
                                    iterator.remove();
                                    break;
                                }
                            }
                            // The last message is set, the entry is added back and the list is
                            // sorted; refresh then sorts again and redraws.
                            conversation.setLastMessage(MessageFactory.getMessage(message));
                            list.add(conversation);
                            Collections.sort(list);
                            refresh();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Batch lookup (request type 27). The i-th element of the response "data" array is paired with
     * data.get(i) and peers[i], so the server must return the rows in the same order. An array
     * longer than either input throws IndexOutOfBoundsException.
     */
    private void getUserData(final String[] peers, final List<TIMConversation> data) {
        Log.i("<<<<<Chat", "<<all data><>");
        // Request type 27 sends all peer ids at once as paths.
        RequestBean userReq = new RequestBean(getActivity(), 27);
        userReq.setPaths(peers);
        String userStr = JsonUtils.JsonToString(userReq);
        String encrypt = Tools.encrypt(userStr);
        OkHttpUtils.post().url(ApiHelper.getCheckUserInfo()).addParams("userIdVo", encrypt)
                .addParams("_token", token)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("<<<<<Chat", "<<ERROR><>"+e.getMessage());
                // Failures here go to handler, which shows a toast.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("status") == 1000) {
                            JSONArray array = object.getJSONArray("data");
                            List<Conversation> conversations = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                String headPortrait = jsonObject.getString("headPortrait");
                                String name = jsonObject.getString("name");
                                // The i-th JSON element is paired with data.get(i) and peers[i].
                                NomalConversation conversation = new NomalConversation(data.get(i));
                                conversation.setName(name);
                                conversation.setChatId(peers[i]);
                                conversation.setHeadImg(headPortrait);
                                conversations.add(conversation);

                            }
                            // The new entries are appended without checking list for equal ones.
                            list.addAll(conversations);
                            Collections.sort(list);
                                refresh();
                                Log.i("<<<<<Chat", "<<all data end><>");
                                isInit = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refreshing when the fragment is shown again redraws the list and updates the unread
        // indicator.
        if (!hidden) {
            refresh();
        }
    }

    /**
     * Every message shows TipsUtils' default toast, whatever its what value.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TipsUtils.showToast(getActivity());
        }
    };
}
