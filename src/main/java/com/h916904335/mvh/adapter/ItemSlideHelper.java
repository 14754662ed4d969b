package com.h916904335.mvh.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Lets a row slide left by up to the Callback's range to reveal the buttons laid out past its
 * right edge. The row is moved through its scrollX; on release it snaps open or shut. A touch
 * outside the open row closes it.
 */
public class ItemSlideHelper implements RecyclerView.OnItemTouchListener {

    private static final int SNAP_DURATION = 200;

    private Callback callback;
    private int touchSlop;
    /**
     * Item view under the current gesture, or the row left open by the last one.
     */
    private View targetView;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean watching;

    public ItemSlideHelper(Context context, Callback callback) {
        this.callback = callback;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        watchRecycling(rv);
        float x = e.getX();
        float y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                View under = callback.findTargetView(x, y);
                // A touch elsewhere while a row is open only closes that row.
                if (targetView != null && targetView.getScrollX() != 0 && under != targetView) {
                    snapTo(targetView, 0);
                    targetView = null;
                    return true;
                }
                targetView = under;
                downX = x;
                downY = y;
                lastX = x;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (targetView == null || dragging) {
                    return dragging;
                }
                float dx = Math.abs(x - downX);
                float dy = Math.abs(y - downY);
                if (dx > touchSlop && dx > dy && getRange() > 0) {
                    dragging = true;
                    lastX = x;
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (!dragging || targetView == null) {
            return;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int range = getRange();
                int scroll = (int) (targetView.getScrollX() + lastX - e.getX());
                targetView.scrollTo(Math.max(0, Math.min(range, scroll)), 0);
                lastX = e.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half the range the row stays open.
                snapTo(targetView, targetView.getScrollX() > getRange() / 2 ? getRange() : 0);
                dragging = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private int getRange() {
        RecyclerView.ViewHolder holder = callback.getChildViewHolder(targetView);
        return holder == null ? 0 : callback.getHorizontalRange(holder);
    }

    private void snapTo(View view, int scrollX) {
        ObjectAnimator.ofInt(view, "scrollX", scrollX).setDuration(SNAP_DURATION).start();
    }

    /**
     * Rows are recycled with their scrollX, so a row leaving the list is closed first.
     */
    private void watchRecycling(RecyclerView rv) {
        if (watching) {
            return;
        }
        watching = true;
        rv.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.scrollTo(0, 0);
                if (view == targetView) {
                    targetView = null;
                    dragging = false;
                }
            }
        });
    }

    public interface Callback {
        /**
         * Width in px the row may slide, the total width of its hidden buttons.
         */
        int getHorizontalRange(RecyclerView.ViewHolder holder);

        RecyclerView.ViewHolder getChildViewHolder(View childView);

        View findTargetView(float x, float y);
    }
}
