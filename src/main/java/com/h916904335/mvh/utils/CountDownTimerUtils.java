/*
 * Runs a countdown on a verification-code button. Each tick disables the button, shows the whole
 * seconds left on the pressed background and turns the start of the label red. onFinish restores
 * the label, click handling and normal background, and getRunStatus reports whether a countdown is
 * active.
 */
package com.h916904335.mvh.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.h916904335.mvh.R;

public class CountDownTimerUtils extends CountDownTimer {
    private Button getCode;
    /**
     * Starts true, is set true again on every tick, and only onFinish clears it.
     */
    private boolean isRunning = true;

    public CountDownTimerUtils(Button getCode, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.getCode = getCode;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        isRunning=true;
            getCode.setClickable(false);
            // Integer division truncates, so 59900 ms left shows as 59.
            getCode.setText(millisUntilFinished / 1000 + "秒后重发");
            getCode.setBackgroundResource(R.drawable.register_bt_getcode_press);
            // With 9 seconds left the label is 9秒后重发, so the two red characters are 9秒 rather than
            // two digits.
            SpannableString spannableString = new SpannableString(getCode.getText().toString());  //获取按钮上的文字
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            // 将前两个字符标为红色
            spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            getCode.setText(spannableString);
    }
    public boolean getRunStatus(){
        return isRunning;
    }

    @Override
    public void onFinish() {
        isRunning=false;
        getCode.setText("获取验证码");
        getCode.setClickable(true);
        getCode.setBackgroundResource(R.drawable.register_bt_getcode_normal);
    }
}
