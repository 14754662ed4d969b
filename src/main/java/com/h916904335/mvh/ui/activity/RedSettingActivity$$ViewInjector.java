/*
 * Binds the views of RedSettingActivity's layout to its fields and routes their clicks to its
 * onClick method, as the ButterKnife injector for that activity. inject looks up each view by
 * resource id through the Finder, casts it to the field's declared type and assigns it. Six of the
 * views also get a listener that hands the clicked view to target.onClick, which then branches on
 * its id. reset clears the same fields again. ButterKnife.inject(this), called in the activity's
 * initViews, finds this class by its name and runs inject, so the fields are null before that
 * call.
 */
package com.h916904335.mvh.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.h916904335.mvh.R;

public class RedSettingActivity$$ViewInjector implements ButterKnife.Injector<RedSettingActivity> {
  public void inject(ButterKnife.Finder finder, final RedSettingActivity target, Object source) {
    View view;
    // findRequiredView fails when the id cannot be found in source; the description string names
    // the field and method for that failure message, and the cast that follows must match the
    // view's actual class.
    view = finder.findRequiredView(source, R.id.common_title_ll_leftView, "field 'backPic' and method 'onClick'");
    target.backPic = (LinearLayout) view;
    // Each clickable view passes itself to target.onClick, which chooses the action by view id;
    // target is declared final so the anonymous listener can capture it.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.common_title_tv_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_red_et_count, "field 'count'");
    target.count = (EditText) view;
    view = finder.findRequiredView(source, R.id.activity_red_tv_allMoney, "field 'money'");
    target.money = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_red_tv_ages, "field 'ages'");
    target.ages = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_red_ll_ageArea, "field 'ageArea' and method 'onClick'");
    target.ageArea = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_red_tv_profess, "field 'profess'");
    target.profess = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_red_ll_trade, "field 'professArea' and method 'onClick'");
    target.professArea = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_red_tv_interests, "field 'interests'");
    target.interests = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_red_ll_interest, "field 'interestsArea' and method 'onClick'");
    target.interestsArea = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_red_et_linkName, "field 'linkName'");
    target.linkName = (EditText) view;
    view = finder.findRequiredView(source, R.id.activity_red_et_linkAddress, "field 'linkAddress'");
    target.linkAddress = (EditText) view;
    view = finder.findRequiredView(source, R.id.activity_red_bt_sure, "field 'sure' and method 'onClick'");
    target.sure = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_red_tv_put, "field 'put'");
    target.put = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_red_rl_putArea, "field 'putArea' and method 'onClick'");
    target.putArea = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }
  /**
   * Clears all fifteen bound fields; the click listeners that inject set stay attached to the
   * views.
   */
  public void reset(RedSettingActivity target) {
    target.backPic = null;
    target.title = null;
    target.count = null;
    target.money = null;
    target.ages = null;
    target.ageArea = null;
    target.profess = null;
    target.professArea = null;
    target.interests = null;
    target.interestsArea = null;
    target.linkName = null;
    target.linkAddress = null;
    target.sure = null;
    target.put = null;
    target.putArea = null;
  }
}
