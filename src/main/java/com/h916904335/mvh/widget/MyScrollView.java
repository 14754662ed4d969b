/*
 * Tells its listener after every scroll change whether the visible bottom edge has reached the end
 * of its single content child. It passes true or false each time, so the listener also learns when
 * the view scrolls away from the bottom.
 */
package com.h916904335.mvh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener, on every scroll, whether the bottom has been reached.
 */
public class MyScrollView extends ScrollView {
    private OnScrollToBottomListener onScrollToBottomListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        this.onScrollToBottomListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollToBottomListener == null || getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        // Example: a view 800 px high with no padding and a 2000 px child reports true once t is
        // 1200 or more.
        boolean isBottom = t + getHeight() >= child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        onScrollToBottomListener.onScrollBottomListener(isBottom);
    }

    public interface OnScrollToBottomListener {
        void onScrollBottomListener(boolean isBottom);
    }
}
