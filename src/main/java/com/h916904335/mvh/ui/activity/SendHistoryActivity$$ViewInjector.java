/*
 * Binds SendHistoryActivity's back layout, title text and history list by id, and makes back
 * clicks call the activity's onClick. reset sets the three fields back to null. findRequiredView
 * takes a description string naming the field and method for each lookup.
 */
package com.h916904335.mvh.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.h916904335.mvh.R;

public class SendHistoryActivity$$ViewInjector implements ButterKnife.Injector<SendHistoryActivity> {
  public void inject(ButterKnife.Finder finder, final SendHistoryActivity target, Object source) {
    View view;
    // The back view is kept in a local variable because it needs both the field assignment and the
    // click listener.
    view = finder.findRequiredView(source, R.id.common_title_ll_leftView, "field 'back' and method 'onClick'");
    target.back = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          // Forwards the click to the activity, whose onClick finishes the activity when the back
          // view is tapped.
          target.onClick(p0);
        }
      });
    target.title = (TextView) finder.findRequiredView(source, R.id.common_title_tv_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.activity_history_lv_history, "field 'history'");
    target.history = (ListView) view;
  }

  public void reset(SendHistoryActivity target) {
    target.back = null;
    target.title = null;
    target.history = null;
  }
}
