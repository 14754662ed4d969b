/*
 * Binds ApplyMoneyActivity's layout views to its fields and wires its clicks. inject looks up each
 * view by id in source, casts it to the field's widget type and assigns it on target. The back
 * container and the withdraw button also get a listener that forwards the click to target.onClick.
 * reset sets every bound field back to null.
 */
package com.h916904335.mvh.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.h916904335.mvh.R;

public class ApplyMoneyActivity$$ViewInjector implements ButterKnife.Injector<ApplyMoneyActivity> {
  public void inject(ButterKnife.Finder finder, final ApplyMoneyActivity target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, and a view of
    // another widget type fails at the cast, so the layout and the field types must agree.
    view = finder.findRequiredView(source, R.id.common_title_ll_leftView, "field 'back' and method 'onClick'");
    target.back = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.common_title_tv_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_get_money_wxName, "field 'wxName'");
    target.wxName = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_get_money_howMoney, "field 'howMoney'");
    target.howMoney = (GridView) view;
    view = finder.findRequiredView(source, R.id.activity_get_money_pagMoney, "field 'pagMoney'");
    target.pagMoney = (TextView) view;
    view = finder.findRequiredView(source, R.id.activity_get_money_sureGet, "field 'sureGet' and method 'onClick'");
    target.sureGet = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  public void reset(ApplyMoneyActivity target) {
    target.back = null;
    target.title = null;
    target.wxName = null;
    target.howMoney = null;
    target.pagMoney = null;
    target.sureGet = null;
  }
}
