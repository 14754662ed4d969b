/*
 * Binds IncomingActivity's annotated view fields to views found by id and routes clicks on seven
 * of them to the activity's onClick. inject runs when IncomingActivity calls
 * ButterKnife.inject(this) in initViews, which must happen before any of those fields is read;
 * reset sets all twenty fields back to null.
 */
package com.h916904335.mvh.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.h916904335.mvh.R;

/**
 * Implementing ButterKnife.Injector for IncomingActivity is what lets ButterKnife.inject hand the
 * activity to this class.
 */
public class IncomingActivity$$ViewInjector implements ButterKnife.Injector<IncomingActivity> {
    /**
     * Writes straight into target's fields, so those fields must stay non-private and this class
     * must stay in the activity's package. Each findRequiredView fails with its description text
     * when the id is missing from source, so renaming a layout id breaks inject before any screen
     * logic runs.
     */
    public void inject(ButterKnife.Finder finder, final com.h916904335.mvh.ui.activity.IncomingActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.common_title_ll_leftView, "field 'back' and method 'onClick'");
        target.back = (LinearLayout) view;
        // Every click listener only forwards the clicked view to target.onClick, which switches on
        // the view id; target is final because the anonymous listeners capture it.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        // Fields without a click binding are cast and assigned in one step, without going through
        // view.
        target.title = (TextView) finder.findRequiredView(source, R.id.common_title_tv_title, "field 'title'");
        view = finder.findRequiredView(source, R.id.color_tv_day, "field 'colorDay'");
        target.colorDay = (TextView) view;
        view = finder.findRequiredView(source, R.id.activity_incoming_tv_dayMoney, "field 'dayMoney'");
        target.dayMoney = (TextView) view;
        view = finder.findRequiredView(source, R.id.activity_incoming_ll_dayIncome, "field 'dayIncome' and method 'onClick'");
        target.dayIncome = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        target.colorWeek = (TextView) finder.findRequiredView(source, R.id.color_tv_week, "field 'colorWeek'");
        view = finder.findRequiredView(source, R.id.activity_incoming_tv_weekMoney, "field 'weekMoney'");
        target.weekMoney = (TextView) view;
        view = finder.findRequiredView(source, R.id.activity_incoming_ll_weekIncome, "field 'weekIncome' and method 'onClick'");
        target.weekIncome = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        target.colorMonth = (TextView) finder.findRequiredView(source, R.id.color_tv_month, "field 'colorMonth'");
        view = finder.findRequiredView(source, R.id.activity_incoming_tv_monthMoney, "field 'monthMoney'");
        target.monthMoney = (TextView) view;
        view = finder.findRequiredView(source, R.id.activity_incoming_ll_monthIncome, "field 'monthIncome' and method 'onClick'");
        target.monthIncome = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        target.handShop = (TextView) finder.findRequiredView(source, R.id.activity_incoming_tv_handShop, "field 'handShop'");
        view = finder.findRequiredView(source, R.id.activity_incoming_tv_users, "field 'users'");
        target.users = (TextView) view;
        view = finder.findRequiredView(source, R.id.activity_incoming_tv_shopAdd, "field 'shopAdd'");
        target.shopAdd = (TextView) view;
        view = finder.findRequiredView(source, R.id.activity_incoming_ll_wanShopArea, "field 'wanShopArea' and method 'onClick'");
        target.wanShopArea = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        target.userAdd = (TextView) finder.findRequiredView(source, R.id.activity_incoming_tv_userAdd, "field 'userAdd'");
        view = finder.findRequiredView(source, R.id.activity_incoming_ll_detailArea, "field 'detailArea' and method 'onClick'");
        target.detailArea = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        target.areaAdd = (TextView) finder.findRequiredView(source, R.id.activity_incoming_tv_areaAdd, "field 'areaAdd'");
        view = finder.findRequiredView(source, R.id.activity_incoming_ll_areaArea, "field 'areaArea' and method 'onClick'");
        target.areaArea = (LinearLayout) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        target.allMoney = (TextView) finder.findRequiredView(source, R.id.activity_incoming_tv_allMoney, "field 'allMoney'");
    }

    /**
     * Clears the same twenty fields that inject sets; the click listeners stay attached to their
     * views.
     */
    public void reset(com.h916904335.mvh.ui.activity.IncomingActivity target) {
        target.back = null;
        target.title = null;
        target.colorDay = null;
        target.dayMoney = null;
        target.dayIncome = null;
        target.colorWeek = null;
        target.weekMoney = null;
        target.weekIncome = null;
        target.colorMonth = null;
        target.monthMoney = null;
        target.monthIncome = null;
        target.handShop = null;
        target.users = null;
        target.shopAdd = null;
        target.wanShopArea = null;
        target.userAdd = null;
        target.detailArea = null;
        target.areaAdd = null;
        target.areaArea = null;
        target.allMoney = null;
    }
}
