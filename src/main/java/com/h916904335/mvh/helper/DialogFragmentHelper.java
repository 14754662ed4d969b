/*
 * Builds and shows the app's dialogs, each as a CommonDialogFragment. Every show method passes
 * newInstance an OnCallDialog callback; given a Context, the callback inflates a layout, fills it
 * from the captured arguments, wires the caller's listeners and wraps the view in an AlertDialog.
 * The latest fragment of each kind is kept in its own static field, so dismissDialog can close
 * every dialog still referenced and clear the fields. The change-phone dialog also shares a static
 * countdown timer with its own cancel listener and with dismissDialog. Because all of this state
 * is static, only one instance of each kind is tracked at a time.
 */
package com.h916904335.mvh.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.h916904335.mvh.R;
import com.h916904335.mvh.adapter.TradeAdapter;
import com.h916904335.mvh.utils.CountDownTimerUtils;
import com.h916904335.mvh.utils.TipsUtils;
import com.h916904335.mvh.widget.MyDialogResult;

import java.util.List;

/**
 * 功能: dialog帮助类，创建并显示dialog
 */
public class DialogFragmentHelper {

    /**
     * Both theme constants name the same style, so the progress dialog and all the other dialogs
     * built here share one look; changing one constant separates them.
     */
    private static final int PROGRESS_THEME = R.style.Base_AlertDialog;
    private static final int ROB_RED_THEME = R.style.Base_AlertDialog;
    /**
     * Prefix for the fragment tags below, taken from the class's simple name.
     */
    private static final String TAG_HEAD = DialogFragmentHelper.class.getSimpleName();

    /**
     * Each field holds the most recent fragment of its kind. A second show call of the same kind
     * replaces the reference, so dismissDialog then reaches only the newer fragment.
     */
    private static CommonDialogFragment progressDialog = null;
    private static CommonDialogFragment sureDialog = null;
    private static CommonDialogFragment robRedDialog = null;
    private static CommonDialogFragment bottomDialog = null;
    private static CommonDialogFragment mapSelectDialog = null;
    private static CommonDialogFragment videoDialog = null;
    private static CommonDialogFragment changePhoneDialog = null;
    private static CommonDialogFragment loginDialog = null;
    private static CommonDialogFragment sendSuccessDialog = null;

    private static final String PROGRESS_TAG = TAG_HEAD + ":progress";
    /**
     * Every dialog except the progress one is shown under this single tag, so a FragmentManager
     * lookup by tag cannot tell those dialogs apart.
     */
    private static final String ROB_RED_TAG = TAG_HEAD + ":rob_red";

    private static final String DIALOG_POSITIVE = "确定";
    private static final String DIALOG_NEGATIVE = "取消";

    /**
     * Timer for the change-phone dialog's code button. The click handler that starts it, that
     * dialog's cancel listener and dismissDialog all share it; it is null when no countdown is
     * tracked.
     */
    private static CountDownTimerUtils countDownTimerUtils = null;

    /**
     * 显示不可取消的进度对话框
     *
     * @param fragmentManager fragment管理者
     * @param msg             消息描述
     * @return 编辑完成后的对话框
     */
    public static CommonDialogFragment showProgress(FragmentManager fragmentManager, final String msg) {
        // Delegates to the four-argument form, passing false for isCancelable and no cancel
        // listener.
        return showProgress(fragmentManager, msg, false, null);
    }

    /**
     * 显示可选进度对话框
     *
     * @param fragmentManager fragment管理者
     * @param msg             消息描述
     * @param isCancelable    是否可取消对话框
     * @return 编辑完成后的对话框
     */
    public static CommonDialogFragment showProgress(FragmentManager fragmentManager, final String msg,
                                                    boolean isCancelable) {
        // Same as the four-argument form, but with no cancel listener.
        return showProgress(fragmentManager, msg, isCancelable, null);
    }

    /**
     * 显示可监听进度对话框
     *
     * @param fragmentManager     fragment管理者
     * @param msg                 消息描述
     * @param isCancelable        是否可取消对话框
     * @param onDialogCancelListener 对话框取消事件
     * @return 编辑完成后的对话框
     */
    public static CommonDialogFragment showProgress(FragmentManager fragmentManager, final String msg,
                                                    boolean isCancelable, CommonDialogFragment.OnDialogCancelListener onDialogCancelListener) {
        // newInstance receives only this callback. The layout is inflated inside getDialog from
        // the Context it is given, using the msg captured when showProgress was called.
        progressDialog = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress_tip, null);
                // An empty message keeps the layout's loading text.
                if (!TextUtils.isEmpty(msg)) {
                    ((TextView) view.findViewById(R.id.dialog_progress_tv_message)).setText(msg);
                }
                // The message view is attached through setView and no title or buttons are set, so
                // the AlertDialog adds nothing around the inflated layout.
                AlertDialog.Builder builder = new AlertDialog.Builder(context, PROGRESS_THEME);
                return builder.setView(view).create();
            }
        }, isCancelable, onDialogCancelListener);
        // Shown under PROGRESS_TAG, the only dialog here with a tag of its own. The fragment is
        // also returned, so the caller can hold its own handle besides the static field.
        progressDialog.show(fragmentManager, PROGRESS_TAG);
        return progressDialog;
    }

    /**
     * 显示自定义提示对话框
     *
     * @param fragmentManager fragment管理者
     * @param msg             消息描述
     * @param isCancelable    是否可取消对话框
     * @param listener        按键监听
     */
    public static void showSureTipDialog(FragmentManager fragmentManager, final String msg,
                                         boolean isCancelable, final View.OnClickListener listener) {
        // One listener is set on both the confirm and the cancel text, so it must tell them apart
        // by the clicked view's id. Nothing here dismisses the dialog on click; that is left to
        // the listener or to dismissDialog.
        sureDialog = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_sure_tip, null);
                TextView ms = view.findViewById(R.id.dialog_sure_tv_message);
                ms.setText(msg);
                TextView sure = view.findViewById(R.id.dialog_sure_tv_sure);
                TextView cancel = view.findViewById(R.id.dialog_sure_tv_cancel);
                sure.setOnClickListener(listener);
                cancel.setOnClickListener(listener);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, ROB_RED_THEME);
                return builder.setView(view).create();
            }
        }, isCancelable, null);
        sureDialog.show(fragmentManager, ROB_RED_TAG);
    }

    /**
     * 显示抢红包dialog
     *
     * @param fragmentManager fragment管理者
     * @param name            用户名
     * @param headUrl         头像url
     * @param id              对应红包类型id，普通红包 金币 银币
     * @param isCancelable    是否可取消对话框
     * @param listener        按键监听
     */
    public static void showRobRedDialog(FragmentManager fragmentManager, final String name, final String headUrl, final int id,
                                        boolean isCancelable, final View.OnClickListener listener) {
        // The id selects the packet's background and label. With 0, the common background is used
        // and the layout's type text stays. With 1 or 2, the gold or silver background is picked
        // and the matching string is set. Any other id sets neither, so the layout defaults
        // remain.
        robRedDialog = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_rob_red, null);
                ImageView userHead = view.findViewById(R.id.dialog_rob_red_userHead);
                TextView userName = view.findViewById(R.id.dialog_rob_red_userName);
                LinearLayout rob = view.findViewById(R.id.dialog_rob_red_rob);
                TextView typeName = view.findViewById(R.id.dialog_rob_red_typeName);
                userName.setText(name);
                // Glide shows the placeholder head while the avatar loads and crops the loaded
                // image to a circle.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.mine_my_head)
                        .circleCrop();
                Glide.with(context).load(headUrl).apply(options).into(userHead);
                switch (id) {
                    case 0:
                        rob.setBackgroundResource(R.mipmap.common_red_bg);
                        break;

                    case 1:
                        rob.setBackgroundResource(R.mipmap.gold_red_bg);
                        typeName.setText(context.getString(R.string.send_gold_you));
                        break;
                    case 2:
                        rob.setBackgroundResource(R.mipmap.silver_red_bg);
                        typeName.setText(context.getString(R.string.send_silver_you));
                        break;
                }
                // Only the packet area gets the listener, which decides what a tap does and
                // whether the dialog closes.
                rob.setOnClickListener(listener);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, ROB_RED_THEME);
                return builder.setView(view).create();
            }
        }, isCancelable, null);
        robRedDialog.show(fragmentManager, ROB_RED_TAG);
    }

    /**
     * 显示发红包成功的dialog
     */
    public static void showSendSuccessDialog(FragmentManager fragmentManager, boolean isCancelable,
                                             final View.OnClickListener listener) {
        // Single-button dialog: the listener on the confirm text is its only reaction, and closing
        // is left to that listener or to dismissDialog.
        sendSuccessDialog = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_send_success, null);
                TextView sure = view.findViewById(R.id.dialog_send_tv_sure);
                sure.setOnClickListener(listener);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, ROB_RED_THEME);
                return builder.setView(view).create();
            }
        }, isCancelable, null);
        sendSuccessDialog.show(fragmentManager, ROB_RED_TAG);
    }


    /**
     * Lists the adapter's items in a ListView, and the item listener receives each tap. This
     * method, like the map and video dialogs, passes newInstance an extra true argument that the
     * other dialogs leave out.
     */
    public static void showBottomDialog(FragmentManager fragmentManager, boolean isCancelable,
                                        final TradeAdapter adapter, final AdapterView.OnItemClickListener onItemClickListener) {
        bottomDialog = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom_trade, null);
                ListView listView = view.findViewById(R.id.dialog_bottom_lv_infoList);
                // The caller's adapter object is attached as given, so the caller keeps control of
                // the rows it supplies.
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(onItemClickListener);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, ROB_RED_THEME);
                return builder.setView(view).create();
            }
        }, isCancelable, true, null);
        bottomDialog.show(fragmentManager, ROB_RED_TAG);
    }

    /**
     * 显示地图选择的dialog
     */
    public static void showMapSelectDialog(FragmentManager fragmentManager, boolean isCancelable,
                                           final List<String> maps, final View.OnClickListener onClickListener) {
        // All four rows share one click listener, which must tell them apart by view id, including
        // the cancel row.
        mapSelectDialog = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                View view = LayoutInflater.from(context).inflate(R.layout.popup_map_select, null);
                TextView gaode = view.findViewById(R.id.popup_map_tv_gaode);
                TextView baidu = view.findViewById(R.id.popup_map_tv_baidu);
                TextView tecent = view.findViewById(R.id.popup_map_tv_tecent);
                TextView cancel = view.findViewById(R.id.popup_map_tv_cancel);
                gaode.setOnClickListener(onClickListener);
                baidu.setOnClickListener(onClickListener);
                tecent.setOnClickListener(onClickListener);
                cancel.setOnClickListener(onClickListener);

                // A map row stays visible only if its exact key is in maps. For example, maps =
                // ["baidu"] hides the gaode and tecent rows and leaves baidu and cancel. The
                // cancel row is never hidden, so an empty list leaves only cancel.
                if (!maps.contains("gaode")) {
                    gaode.setVisibility(View.GONE);
                }
                if (!maps.contains("baidu")) {
                    baidu.setVisibility(View.GONE);
                }
                if (!maps.contains("tecent")) {
                    tecent.setVisibility(View.GONE);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context, ROB_RED_THEME);
                return builder.setView(view).create();
            }
        }, isCancelable, true, null);
        mapSelectDialog.show(fragmentManager, ROB_RED_TAG);
    }

    /**
     * strings needs at least three entries: index 0 labels the locate row, 1 the take row and 2
     * the cancel row. A shorter array makes getDialog throw ArrayIndexOutOfBoundsException when it
     * reads index 1 or 2.
     */
    public static void showVideoDialog(FragmentManager fragmentManager, boolean isCancelable,
                                       final View.OnClickListener mOnClick, final String[] strings) {
        videoDialog = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_video_select, null);
                TextView locate = view.findViewById(R.id.dialog_video_tv_locate);
                TextView take = view.findViewById(R.id.dialog_video_tv_take);
                TextView cancel = view.findViewById(R.id.dialog_video_tv_cancel);
                // A null or empty first entry hides the locate row and leaves it without a
                // listener. For example, {"", "Take", "Cancel"} shows only the take and cancel
                // rows, both wired to mOnClick.
                if (!TextUtils.isEmpty(strings[0])) {
                    locate.setText(strings[0]);
                    locate.setOnClickListener(mOnClick);
                } else {
                    locate.setVisibility(View.GONE);
                }
                take.setText(strings[1]);
                cancel.setText(strings[2]);
                take.setOnClickListener(mOnClick);
                cancel.setOnClickListener(mOnClick);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, ROB_RED_THEME);
                return builder.setView(view).create();
            }
        }, isCancelable, true, null);
        videoDialog.show(fragmentManager, ROB_RED_TAG);
    }

    /**
     * The three choices share mOnClick, which tells them apart by view id. This is the only dialog
     * here built with the two-argument newInstance, so it passes no cancel listener.
     */
    public static void showLoginDialog(FragmentManager fragmentManager, boolean isCancelable,
                                       final View.OnClickListener mOnClick) {
        loginDialog = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_login_choice, null);
                Button wxLogin = inflate.findViewById(R.id.dialog_login_bt_wxLogin);
                TextView phoneLogin = inflate.findViewById(R.id.dialog_login_tv_phoneLogin);
                TextView userRule = inflate.findViewById(R.id.dialog_login_tv_userRule);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, ROB_RED_THEME);
                wxLogin.setOnClickListener(mOnClick);
                phoneLogin.setOnClickListener(mOnClick);
                userRule.setOnClickListener(mOnClick);
                return builder.setView(inflate).create();
            }
        }, isCancelable);
        loginDialog.show(fragmentManager, ROB_RED_TAG);
    }

    /**
     * myDialogResult serves two steps, told apart by array length. A one-element array {phone}
     * asks for a code, and a two-element array {phone, code} confirms the change. mOnListener
     * handles only the cancel text.
     */
    public static void showChangePhoneDialog(FragmentManager fragmentManager, boolean isCancelable, final View.OnClickListener mOnListener, final MyDialogResult<String[]> myDialogResult) {
        changePhoneDialog = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(final Context context) {
                View change = LayoutInflater.from(context).inflate(R.layout.dialog_change_phone, null);
                final Button getCode = change.findViewById(R.id.dialog_change_bt_getCode);
                TextView cancel = change.findViewById(R.id.dialog_change_tv_cancel);
                TextView sure = change.findViewById(R.id.dialog_change_tv_sure);
                final EditText code = change.findViewById(R.id.dialog_change_et_inputCode);
                final EditText phone = change.findViewById(R.id.dialog_change_et_inputPhone);
                // A code request needs a non-empty phone field. Otherwise a toast asks for the
                // number, the callback is not called and no timer starts.
                getCode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pho = phone.getText().toString();
                        if (!TextUtils.isEmpty(pho)) {
                            myDialogResult.onDataResult(new String[]{pho});
                            // The countdown runs for 60000 ms with 1000 ms ticks, about 60 ticks,
                            // and is given the getCode button itself. The new timer replaces the
                            // static reference, so only the latest one can be cancelled later.
                            countDownTimerUtils = new CountDownTimerUtils(getCode, 60000L, 1000L);
                            countDownTimerUtils.start();
                        } else {
                            TipsUtils.showToast(context, context.getResources().getString(R.string.input_phone));
                        }
                    }
                });
                cancel.setOnClickListener(mOnListener);
                // Confirm requires both fields to be non-empty; if either is empty, a toast asks
                // for phone and code. The values are only reported through the callback; nothing
                // here closes the dialog.
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String co = code.getText().toString();
                        String ph = phone.getText().toString();
                        if (!TextUtils.isEmpty(ph) && !TextUtils.isEmpty(co)) {
                            myDialogResult.onDataResult(new String[]{ph, co});
                        } else {
                            TipsUtils.showToast(context, context.getResources().getString(R.string.input_phone_code));
                        }
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(context, ROB_RED_THEME);
                return builder.setView(change).create();
            }
        }, isCancelable, new CommonDialogFragment.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                // Back or a tap outside closes the dialog without dismissDialog: its timer goes too.
                if (countDownTimerUtils != null) {
                    countDownTimerUtils.cancel();
                }
                // The field is cleared even when no timer existed, so the next code request always
                // creates a fresh timer.
                countDownTimerUtils = null;
            }
        });
        changePhoneDialog.show(fragmentManager, ROB_RED_TAG);
    }

    /**
     * 关闭所有对话框
     */
    public static void dismissDialog() {
        // Each tracked fragment is closed with dismissAllowingStateLoss and its field is cleared,
        // so a repeated call skips it. Fragments whose fields were overwritten by a later show
        // call are not reached here.
        if (loginDialog != null) {
            loginDialog.dismissAllowingStateLoss();
            loginDialog = null;
        }
        if (changePhoneDialog != null) {
            changePhoneDialog.dismissAllowingStateLoss();
            changePhoneDialog = null;
        }
        if (bottomDialog != null) {
            bottomDialog.dismissAllowingStateLoss();
            bottomDialog = null;
        }
        if (videoDialog != null) {
            videoDialog.dismissAllowingStateLoss();
            videoDialog = null;
        }
        if (sureDialog != null) {
            sureDialog.dismissAllowingStateLoss();
            sureDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismissAllowingStateLoss();
            progressDialog = null;
        }
        if (robRedDialog != null) {
            robRedDialog.dismissAllowingStateLoss();
            robRedDialog = null;
        }
        if (mapSelectDialog != null) {
            mapSelectDialog.dismissAllowingStateLoss();
            mapSelectDialog = null;
        }
        if (sendSuccessDialog != null) {
            sendSuccessDialog.dismissAllowingStateLoss();
            sendSuccessDialog = null;
        }
        // The timer is cancelled only while it reports itself running. The field is cleared so it
        // keeps no button of a closed dialog.
        if (countDownTimerUtils != null && countDownTimerUtils.getRunStatus()) {
            countDownTimerUtils.cancel();
        }
        countDownTimerUtils = null;
    }
}
