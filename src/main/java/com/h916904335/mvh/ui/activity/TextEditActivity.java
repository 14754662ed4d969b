/*
 * Lets the user edit one piece of text and, for body content, its size, alignment, bold, underline
 * and colour, then hands the result back to the calling activity. initViews binds the views, reads
 * the optional "myTitle" and "goldBean" intent extras, and restores a bean's content and style
 * string through echoStyle and the four setFont methods, which set both the EditText and the
 * matching controls. onClick applies each control change directly to etContent and switches which
 * option panel is visible. submit returns either the plain title text or a new bean whose style
 * getData rebuilds from the controls' checked states, so the parsers and getData must agree on the
 * exact style strings.
 */
package com.h916904335.mvh.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.h916904335.mvh.R;
import com.h916904335.mvh.bean.GoldRichBean;
import com.h916904335.mvh.ui.BaseActivity;
import com.h916904335.mvh.utils.StatusBarCompat;
import com.h916904335.mvh.widget.MyCheckBox;
import com.h916904335.mvh.widget.MyRadioButton;

/**
 * 修改普通文字内容
 */
public class TextEditActivity extends BaseActivity {

    @InjectView(R.id.activity_edit_tv_cancel) TextView cancel;
    @InjectView(R.id.activity_edit_tv_complete) TextView complete;

    /**
     * Although cbFontBold is bound to the "border" id, it is the checkbox that boldSet and getData
     * treat as bold; cbFontLine drives the underline.
     */
    @InjectView(R.id.mcb_font_option_border) MyCheckBox cbFontBold;
    @InjectView(R.id.mcb_font_option_line) MyCheckBox cbFontLine;

    @InjectView(R.id.ll_txteditor_style_area) LinearLayout llFontBoldArea;
    @InjectView(R.id.mrb_font_option_add) MyRadioButton rbFontAdd;
    @InjectView(R.id.mrb_font_option_normal) MyRadioButton rbFontNormal;
    @InjectView(R.id.mrb_font_option_sub) MyRadioButton rbFontSub;
    @InjectView(R.id.rg_font_option_a) RadioGroup rgFontSize;
    @InjectView(R.id.ll_font_option_a) LinearLayout llFontSizeArea;
    @InjectView(R.id.mrb_font_option_left) MyRadioButton rbFontLeft;
    @InjectView(R.id.mrb_font_option_center) MyRadioButton rbFontCenter;
    @InjectView(R.id.mrb_font_option_right) MyRadioButton rbFontRight;
    @InjectView(R.id.rg_font_option_center) RadioGroup rgFontAlign;
    @InjectView(R.id.ll_font_option_center) LinearLayout llFontAlignArea;
    @InjectView(R.id.mrb_font_option_black) MyRadioButton black;
    @InjectView(R.id.mrb_font_option_gray) MyRadioButton gray;
    @InjectView(R.id.mrb_font_option_white) MyRadioButton white;
    @InjectView(R.id.mrb_font_option_blackgray) MyRadioButton blackGray;
    @InjectView(R.id.mrb_font_option_blue) MyRadioButton blue;
    @InjectView(R.id.mrb_font_option_green) MyRadioButton green;
    @InjectView(R.id.mrb_font_option_red) MyRadioButton red;
    @InjectView(R.id.mrb_font_option_violet) MyRadioButton violet;
    @InjectView(R.id.mrb_font_option_yellow) MyRadioButton yellow;
    @InjectView(R.id.rg_font_option_color) RadioGroup rgFontColor;
    @InjectView(R.id.ll_font_option_color) LinearLayout llFontColorArea;

    /**
     * Tab buttons for the four option panels; the RadioGroup rgFontBold holds them and is the one
     * cleared when the control area is clicked.
     */
    @InjectView(R.id.iv_font_option_b) MyRadioButton rbFontBold;
    @InjectView(R.id.iv_font_option_a) MyRadioButton rbFontSize;
    @InjectView(R.id.iv_font_option_center) MyRadioButton rbFontAlign;
    @InjectView(R.id.iv_font_option_color) MyRadioButton rbFontColor;
    @InjectView(R.id.rg_font_option_b) RadioGroup rgFontBold;
    @InjectView(R.id.ll_font_option_area) LinearLayout llFontControl;

    @InjectView(R.id.et_txteditor_content) EditText etContent;

    /**
     * isBold flips on every bold-checkbox click and is set by setFontBold. isItalic is set true
     * only by setFontBold, when the stored style is italic, with or without bold.
     */
    private boolean isBold;
    private boolean isItalic;
    /**
     * Holds the "goldBean" extra, or null when it is absent; echoStyle reads it and getData never
     * writes to it.
     */
    private GoldRichBean goldRichBean;
    /**
     * Written only by getData; echoStyle declares its own locals with these same names, which hide
     * these fields.
     */
    private String style = null;
    private String content = null;
    /**
     * Set to 1 only when a non-empty "myTitle" extra arrives; submit uses it to choose between
     * returning a title string and returning a bean.
     */
    private int from = 0;//谁调用的标志 ：是标题？内容？

    @Override
    public int getLayoutID() {
        return R.layout.activity_text_edit;
    }

    @Override
    public void viewsClick(View v) {

    }

    @Override
    public void initViews() {
        //状态栏适配
        StatusBarCompat.setStatusBarLightMode(this);

        // Must run before the intent handling below, because that code writes to etContent and
        // llFontControl.
        ButterKnife.inject(this);

        // The cast is unchecked, so the extra must be a GoldRichBean or absent; when it is absent
        // the result is null and echoStyle is skipped.
        goldRichBean = (GoldRichBean) getIntent().getSerializableExtra("goldBean");
        String myTitle = getIntent().getStringExtra("myTitle");
        Log.i("<<TEXTEDIT", "<89><>" +myTitle+"<>");
        if(!TextUtils.isEmpty(myTitle)){
            etContent.setText(myTitle);
            // When the title is still the click-to-edit placeholder, it is shown as a hint and the
            // text is cleared, so an untouched placeholder comes back from submit as "" rather
            // than as the placeholder wording.
            if (myTitle.equals(getResources().getString(R.string.click_edit_title))){
                etContent.setHint(myTitle);
                etContent.setText("");
            }
            from = 1;
            // Title mode hides the style controls because submit returns only the text there,
            // never a style.
            llFontControl.setVisibility(View.GONE);
        }
        // Runs after the title branch, so if both extras arrive the bean's content replaces the
        // title text in the field while from stays 1.
        if (goldRichBean != null){
            echoStyle();//回显样式
        }
    }

    @Override
    public void registerListener() {

    }

    @Override
    public void initData() {

    }

    @Override
    @OnClick({R.id.activity_edit_tv_cancel, R.id.activity_edit_tv_complete, R.id.mrb_font_option_normal,
            R.id.mrb_font_option_sub, R.id.mrb_font_option_left, R.id.mrb_font_option_center, R.id.mrb_font_option_right,
            R.id.mrb_font_option_black, R.id.mrb_font_option_gray, R.id.mrb_font_option_blue, R.id.mrb_font_option_blackgray,
            R.id.mrb_font_option_green, R.id.mrb_font_option_red, R.id.mrb_font_option_violet, R.id.mrb_font_option_white,
            R.id.mrb_font_option_yellow, R.id.mcb_font_option_border, R.id.mcb_font_option_line, R.id.iv_font_option_b,
            R.id.iv_font_option_a, R.id.iv_font_option_center, R.id.iv_font_option_color, R.id.mrb_font_option_add,
            R.id.rg_font_option_color, R.id.ll_font_option_area})
    public void onClick(View view) {
        // Fetched on every click, but only the cancel and complete branches use it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (view.getId()){
            case R.id.activity_edit_tv_cancel://取消
                // The keyboard is closed through the clicked view's window token before finish, so
                // it does not stay open over the previous screen.
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                finish();
                break;
            case R.id.activity_edit_tv_complete://完成
                imm.hideSoftInputFromWindow(view.getWindowToken(),0);
                submit();
                break;
            case R.id.mcb_font_option_border://粗体
                boldSet(view);
                break;
            case R.id.mcb_font_option_line:
                lineSet(view);
                break;
            case R.id.mrb_font_option_add:
                // Example: clicking "add" while it ends up checked sets 18; any other state sets
                // the normal 16. The text size is set directly, and getData later reads the size
                // group's checked id, not this size.
                if (((MyRadioButton) view).isChecked()){
                    etContent.setTextSize(18);
                }else {
                    etContent.setTextSize(16);
                }
                break;
            case R.id.mrb_font_option_normal:
                // Normal is always 16, matching the size setFontSize uses when the style has no
                // known size.
                etContent.setTextSize(16);
                break;
            case R.id.mrb_font_option_sub:
                if (((MyRadioButton) view).isChecked()){
                    etContent.setTextSize(14);
                }else {
                    etContent.setTextSize(16);
                }
                break;
            case R.id.mrb_font_option_left:
                // Alignment clicks only change the gravity; the checked button in rgFontAlign is
                // what getData saves.
                etContent.setGravity(Gravity.LEFT);
                break;
            case R.id.mrb_font_option_center:
                etContent.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case R.id.mrb_font_option_right:
                etContent.setGravity(Gravity.RIGHT);
                break;
            case R.id.mrb_font_option_black:
                // Each colour case sets the opaque ARGB value whose six hex digits match the
                // "color:#......;" string that getData writes and setFontColor reads.
                etContent.setTextColor(0xff272636);
                break;
            case R.id.mrb_font_option_gray:
                etContent.setTextColor(0xffa9b7b7);
                break;
            case R.id.mrb_font_option_white:
                etContent.setTextColor(0xffecf0f1);
                break;
            case R.id.mrb_font_option_blackgray:
                etContent.setTextColor(0xff33475f);
                break;
            case R.id.mrb_font_option_blue:
                etContent.setTextColor(0xff56abe4);
                break;
            case R.id.mrb_font_option_green:
                etContent.setTextColor(0xff11cd6e);
                break;
            case R.id.mrb_font_option_red:
                etContent.setTextColor(0xffeb4f38);
                break;
            case R.id.mrb_font_option_violet:
                etContent.setTextColor(0xff9d55b8);
                break;
            case R.id.mrb_font_option_yellow:
                etContent.setTextColor(0xfff4c600);
                break;
            case R.id.ll_font_option_area:
                // Clears the tab selection and hides all four panels, closing whichever option
                // panel was open.
                rgFontBold.clearCheck();
                llFontSizeArea.setVisibility(View.GONE);
                llFontBoldArea.setVisibility(View.GONE);
                llFontAlignArea.setVisibility(View.GONE);
                llFontColorArea.setVisibility(View.GONE);
                break;
            case R.id.iv_font_option_b:
                // Each tab case leaves exactly one of the four panels visible and hides the rest.
                llFontSizeArea.setVisibility(View.GONE);
                llFontBoldArea.setVisibility(View.VISIBLE);
                llFontAlignArea.setVisibility(View.GONE);
                llFontColorArea.setVisibility(View.GONE);
                break;
            case R.id.iv_font_option_a:
                llFontSizeArea.setVisibility(View.VISIBLE);
                llFontBoldArea.setVisibility(View.GONE);
                llFontAlignArea.setVisibility(View.GONE);
                llFontColorArea.setVisibility(View.GONE);
                break;
            case R.id.iv_font_option_center:
                llFontSizeArea.setVisibility(View.GONE);
                llFontBoldArea.setVisibility(View.GONE);
                llFontAlignArea.setVisibility(View.VISIBLE);
                llFontColorArea.setVisibility(View.GONE);
                break;
            case R.id.iv_font_option_color:
                llFontSizeArea.setVisibility(View.GONE);
                llFontBoldArea.setVisibility(View.GONE);
                llFontAlignArea.setVisibility(View.GONE);
                llFontColorArea.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The typeface follows the checkbox's checked state, not isBold. isItalic keeps an italic
     * restored by echoStyle when bold is turned on or off.
     */
    private void boldSet(View view) {
        isBold = !isBold;
        // Example: after the style "font-style:italic;" is restored, checking bold gives
        // BOLD_ITALIC and unchecking it again gives ITALIC.
        if (((MyCheckBox) view).isChecked()) {
            if (isItalic) {
                etContent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            } else {
                etContent.setTypeface(Typeface.DEFAULT_BOLD);
            }
        } else {
            if (isItalic) {
                etContent.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            } else {
                etContent.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Checking adds the underline flag to the paint's flags and unchecking takes it out; the other
     * flags stay.
     */
    private void lineSet(View view) {
        //要在此方法后刷新EditText 才会生效
        if (((MyCheckBox) view).isChecked()) {//设置文字下划线
            // Example: with current flags F, OR-ing adds the underline bit and AND-ing with its
            // complement removes only that bit, so any other paint flags in F survive.
            etContent.getPaint().setFlags(etContent.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }else{
            etContent.getPaint().setFlags(etContent.getPaint().getFlags() & ~Paint.UNDERLINE_TEXT_FLAG); // 取消设置的的划线
        }
        // Setting the same text again makes the EditText pick up the changed paint flag; it also
        // moves the cursor to the start, so the next line puts it back at the end.
        etContent.setText(etContent.getText().toString());
        etContent.setSelection(etContent.getText().toString().length());
    }

    /**
     * Called only from the complete button; it always returns RESULT_OK. Cancel finishes without
     * setting a result, so the caller then receives the activity default of RESULT_CANCELED.
     */
    public void submit() {//确认返回结果
        Intent data = new Intent();
        if (from == 1){//标题
            Bundle bundle = new Bundle();
            // The title is returned untrimmed, unlike the body content, which getData trims.
            bundle.putString("title",etContent.getText().toString());
            data.putExtras(bundle);
        }else {//内容
            Bundle bundle = new Bundle();
            // getData builds a new bean from the current widgets, so the incoming goldRichBean is
            // never modified.
            bundle.putSerializable("goldBean", getData());
            data.putExtras(bundle);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private void echoStyle() {//回显内容
        // Skips a missing or empty value and also the literal string "null", which would otherwise
        // appear as text in the field.
        if (!TextUtils.isEmpty(goldRichBean.getRichContent()) && !goldRichBean.getRichContent().equals("null")) {
            String content = goldRichBean.getRichContent();
            if (content.contains("<br/><a href=")) {//去掉末尾的链接
                // Keeps only the text before the first "<br/><a href=", e.g. "Hello<br/><a
                // href=x>y</a>" becomes "Hello".
                content = content.substring(0, content.indexOf("<br/><a href="));
            }
            etContent.setText(content);
            // Puts the cursor after the restored text.
            etContent.setSelection(content.length());
        }
        if (!TextUtils.isEmpty(goldRichBean.getRichStyle()) && !goldRichBean.getRichStyle().equals("null")) {
            String style = goldRichBean.getRichStyle();
            // All four parsers read the same string independently; each one sets the EditText and
            // the matching control, because checking a button programmatically does not run
            // onClick.
            setFontBold(style);
            setFontAlign(style);
            setFontSize(style);
            setFontColor(style);
        }
    }

    /**
     * Matching is by substring, including the trailing semicolon, so styles must use exactly the
     * forms getData writes, e.g. "font-weight:bold;" with no spaces. Italic sets isItalic; italic
     * alone leaves the bold checkbox unchecked. Underline adds the paint flag and checks the box
     * without re-setting the text.
     */
    private void setFontBold(String style) {
        // The combined case has to be tested first; otherwise the bold-only branch would match it
        // and italic would be lost.
        if (style.contains("font-weight:bold;") && style.contains("font-style:italic;")) {
            etContent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
            cbFontBold.setChecked(true);
            isBold = true;
            isItalic = true;
        } else if (style.contains("font-weight:bold;")) {
            isBold = true;
            etContent.setTypeface(Typeface.DEFAULT_BOLD);
            cbFontBold.setChecked(true);
        } else if (style.contains("font-style:italic;")) {
            isItalic = true;
            etContent.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        }
        // Checked separately from the weight and style tests, so underline can combine with any of
        // them.
        if (style.contains("text-decoration:underline;")) {
            cbFontLine.setChecked(true);
            etContent.getPaint().setFlags(etContent.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * Any style without center or right, including "text-align:left;" or no alignment at all,
     * falls back to left, so after a restore one alignment button is always checked.
     */
    private void setFontAlign(String style) {
        if (style.contains("text-align:center;")) {
            etContent.setGravity(Gravity.CENTER_HORIZONTAL);
            rgFontAlign.check(R.id.mrb_font_option_center);
        } else if (style.contains("text-align:right;")) {
            etContent.setGravity(Gravity.RIGHT);
            rgFontAlign.check(R.id.mrb_font_option_right);
        } else {
            rgFontAlign.check(R.id.mrb_font_option_left);
            etContent.setGravity(Gravity.LEFT);
        }
    }

    private void setFontSize(String style) {
        // Only 18px and 14px are recognised; "font-size:16px;", other sizes or no size at all give
        // normal 16.
        if (style.contains("font-size:18px;")) {
            etContent.setTextSize(18);
            rgFontSize.check(R.id.mrb_font_option_add);
        } else if (style.contains("font-size:14px;")) {
            etContent.setTextSize(14);
            rgFontSize.check(R.id.mrb_font_option_sub);
        } else {
            etContent.setTextSize(16);
            rgFontSize.check(R.id.mrb_font_option_normal);
        }
    }

    private void setFontColor(String style) {
        // Black is the fallback, so a style with no colour or with an unlisted colour, e.g.
        // "font-size:14px;", ends up showing and checking black.
        if (style.contains("color:#a9b7b7;")) {
            etContent.setTextColor(0xffa9b7b7);
            rgFontColor.check(R.id.mrb_font_option_gray);
        } else if (style.contains("color:#33475f;")) {
            etContent.setTextColor(0xff33475f);
            rgFontColor.check(R.id.mrb_font_option_blackgray);
        } else if (style.contains("color:#ecf0f1;")) {
            etContent.setTextColor(0xffecf0f1);
            rgFontColor.check(R.id.mrb_font_option_white);
        } else if (style.contains("color:#56abe4;")) {
            etContent.setTextColor(0xff56abe4);
            rgFontColor.check(R.id.mrb_font_option_blue);
        } else if (style.contains("color:#11cd6e;")) {
            etContent.setTextColor(0xff11cd6e);
            rgFontColor.check(R.id.mrb_font_option_green);
        } else if (style.contains("color:#f4c600;")) {
            etContent.setTextColor(0xfff4c600);
            rgFontColor.check(R.id.mrb_font_option_yellow);
        } else if (style.contains("color:#9d55b8;")) {
            etContent.setTextColor(0xff9d55b8);
            rgFontColor.check(R.id.mrb_font_option_violet);
        } else if (style.contains("color:#eb4f38;")) {
            etContent.setTextColor(0xffeb4f38);
            rgFontColor.check(R.id.mrb_font_option_red);
        } else {
            etContent.setTextColor(0xff272636);
            rgFontColor.check(R.id.mrb_font_option_black);
        }
    }

    /**
     * The style is built in a fixed order: size, align, bold, italic, underline, colour. Each part
     * is added only when selected; italic only when restored. For example, large + center + bold +
     * red gives "font-size:18px;text-align:center;font-weight:bold;color:#eb4f38;". With nothing
     * selected the style is "". This method overwrites the style and content fields, and the type
     * is always "txt".
     */
    private GoldRichBean getData() {
        // The style is rebuilt entirely from checked states, so a control that was never checked,
        // either by a restore or by the user, adds no part at all.
        GoldRichBean myBean = new GoldRichBean();
        style = "";
        content = etContent.getText().toString().trim();
        // getCheckedRadioButtonId returns -1 when no button in the group is checked, which matches
        // no branch and adds no size part.
        int checkedId = rgFontSize.getCheckedRadioButtonId();
        if (checkedId == R.id.mrb_font_option_add) {
            style += "font-size:18px;";
        } else if (checkedId == R.id.mrb_font_option_normal) {
            style += "font-size:16px;";
        } else if (checkedId == R.id.mrb_font_option_sub) {
            style += "font-size:14px;";
        }
        int checkedIdCenter = rgFontAlign.getCheckedRadioButtonId();
        if (checkedIdCenter == R.id.mrb_font_option_center) {
            style += "text-align:center;";
        } else if (checkedIdCenter == R.id.mrb_font_option_right) {
            style += "text-align:right;";
        } else if (checkedIdCenter == R.id.mrb_font_option_left) {
            style += "text-align:left;";
        }
        if (cbFontBold.isChecked()) {
            style += "font-weight:bold;";
        }
        // No control in this screen changes isItalic, so italic is saved only when setFontBold
        // read it from the incoming style.
        if (isItalic) {
            style += "font-style:italic;";
        }
        if (cbFontLine.isChecked()) {
            style += "text-decoration:underline;";
        }
        int checkedIdColor = rgFontColor.getCheckedRadioButtonId();
        // Black is written explicitly when it is checked; with no colour checked no colour part is
        // added, and setFontColor would read that back as black.
        if (checkedIdColor == R.id.mrb_font_option_black) {
            style += "color:#272636;";
        } else if (checkedIdColor == R.id.mrb_font_option_gray) {
            style += "color:#a9b7b7;";
        } else if (checkedIdColor == R.id.mrb_font_option_blackgray) {
            style += "color:#33475f;";
        } else if (checkedIdColor == R.id.mrb_font_option_blue) {
            style += "color:#56abe4;";
        } else if (checkedIdColor == R.id.mrb_font_option_green) {
            style += "color:#11cd6e;";
        } else if (checkedIdColor == R.id.mrb_font_option_yellow) {
            style += "color:#f4c600;";
        } else if (checkedIdColor == R.id.mrb_font_option_violet) {
            style += "color:#9d55b8;";
        } else if (checkedIdColor == R.id.mrb_font_option_white) {
            style += "color:#ecf0f1;";
        } else if (checkedIdColor == R.id.mrb_font_option_red) {
            style += "color:#eb4f38;";
        }
        Log.i("<<TEXTEDIT", "getData: " + content + "\n" + style);
        // Content is trimmed, so leading and trailing spaces and newlines are dropped from the
        // result.
        myBean.setRichContent(content);
        myBean.setRichStyle(style);
        myBean.setRichType("txt");
        return myBean;
    }
}
