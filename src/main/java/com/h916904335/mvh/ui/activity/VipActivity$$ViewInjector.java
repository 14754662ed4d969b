/*
 * Connects VipActivity's six view fields to their views by id, and sends clicks on the back bar
 * and pay button to the activity's onClick. It follows ButterKnife's injector contract: inject
 * runs when the activity calls ButterKnife.inject, and reset clears the same fields.
 */
package com.h916904335.mvh.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.h916904335.mvh.R;

public class VipActivity$$ViewInjector implements ButterKnife.Injector<VipActivity>
{
	public void inject(ButterKnife.Finder finder, final com.h916904335.mvh.ui.activity.VipActivity target, Object source)
	{
		View view;
		// findRequiredView fails when the id is missing from the layout, and the quoted text names
		// the field and method for that error.
		view = finder.findRequiredView(source, R.id.common_title_ll_leftView, "field 'back' and method 'onClick'");
		target.back = (LinearLayout) view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p0)
			{
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.common_title_tv_title, "field 'title'");
		target.title = (TextView) view;
		view = finder.findRequiredView(source, R.id.activity_vip_bt_payMoney, "field 'payMoney' and method 'onClick'");
		target.payMoney = (Button) view;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View p0)
			{
				target.onClick(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.activity_vip_ll_vipList, "field 'vipList'");
		target.vipList = (ListView) view;
		view = finder.findRequiredView(source, R.id.activity_vip_tv_dayNum, "field 'dayNum'");
		target.dayNum = (TextView) view;
		view = finder.findRequiredView(source, R.id.activity_vip_iv_two, "field 'activityVipIvTwo'");
		target.activityVipIvTwo = (ImageView) view;
	}
	
	/**
	 * Nulls the six fields that inject set, so the activity stops holding those views.
	 */
	public void reset(com.h916904335.mvh.ui.activity.VipActivity target)
	{
		target.back = null;
		target.title = null;
		target.payMoney = null;
		target.vipList = null;
		target.dayNum = null;
		target.activityVipIvTwo = null;
	}
}
