/*
 * Binds UserInfoActivity's annotated fields to views found by id in a source object, and clears
 * them again. inject looks up each view as required, casts it to the field's type and assigns it.
 * back and changeInfo also get a click listener that forwards to the activity's onClick. reset
 * sets the same 13 fields back to null, so the activity no longer holds those views.
 */
package com.h916904335.mvh.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.h916904335.mvh.R;

public class UserInfoActivity$$ViewInjector implements ButterKnife.Injector<UserInfoActivity> {
  public void inject(final ButterKnife.Finder finder, final com.h916904335.mvh.ui.activity.UserInfoActivity target, Object source) {
    View view;
    // The quoted text names the field and method, and the finder puts it in its error when the id
    // is missing from the layout.
    view = finder.findRequiredView(source, R.id.common_title_ll_leftView, "field 'back' and method 'onClick'");
    target.back = (android.widget.LinearLayout) view;
    // Every bound listener forwards to the same onClick, which tells the views apart by id.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // Views without a click binding are only looked up and assigned.
    view = finder.findRequiredView(source, R.id.common_title_tv_title, "field 'title'");
    target.title = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.activity_user_iv_userHead, "field 'userHead'");
    target.userHead = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.activity_user_tv_userName, "field 'userName'");
    target.userName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.activity_user_tv_wanNum, "field 'wanNum'");
    target.wanNum = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.activity_user_tv_userPhone, "field 'userPhone'");
    target.userPhone = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.activity_user_tv_userTrade, "field 'userTrade'");
    target.userTrade = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.activity_user_tv_careWhere, "field 'careWhere'");
    target.careWhere = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.activity_user_tv_atCity, "field 'atCity'");
    target.atCity = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.activity_user_tv_changeInfo, "field 'changeInfo' and method 'onClick'");
    target.changeInfo = (android.widget.TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_user_tv_userSex, "field 'userSex'");
    target.userSex = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.activity_user_tv_userAge, "field 'userAge'");
    target.userAge = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.activity_user_tv_userIntro, "field 'userIntro'");
    target.userIntro = (android.widget.TextView) view;
  }

  /**
   * Has to null every field that inject assigns; a binding added in inject without a matching line
   * here keeps that view referenced after reset.
   */
  public void reset(com.h916904335.mvh.ui.activity.UserInfoActivity target) {
    target.back = null;
    target.title = null;
    target.userHead = null;
    target.userName = null;
    target.wanNum = null;
    target.userPhone = null;
    target.userTrade = null;
    target.careWhere = null;
    target.atCity = null;
    target.changeInfo = null;
    target.userSex = null;
    target.userAge = null;
    target.userIntro = null;
  }
}
