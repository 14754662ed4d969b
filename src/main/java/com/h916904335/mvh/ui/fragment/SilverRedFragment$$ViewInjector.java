/*
 * Binds the nine view fields of SilverRedFragment from a layout and routes clicks on five of them
 * to the fragment's single onClick method. inject looks each view up by id through the Finder,
 * casts it to the field's type and stores it. reset nulls the same fields again, so the fragment
 * keeps no views once they are released. inject must run before the fragment touches any of these
 * fields.
 */
package com.h916904335.mvh.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.h916904335.mvh.R;

public class SilverRedFragment$$ViewInjector implements ButterKnife.Injector<SilverRedFragment> {
  /**
   * Each findRequiredView call fails when the id is not found, and the quoted text names the field
   * and method in the error. Views that are also clickable get a listener that passes the clicked
   * view on, so onClick tells them apart by id.
   */
  public void inject(ButterKnife.Finder finder, final SilverRedFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_silver_et_contents, "field 'contents' and method 'onClick'");
    target.contents = (EditText) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_silver_iv_addVideo, "field 'addVideo' and method 'onClick'");
    target.addVideo = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_silver_et_redCounts, "field 'redCounts' and method 'onClick'");
    target.redCounts = (EditText) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // allMoney, isSet, videoTag and wordNum are only displayed, so they get no click listener.
    view = finder.findRequiredView(source, R.id.fragment_silver_tv_allMoney, "field 'allMoney'");
    target.allMoney = (TextView) view;
    view = finder.findRequiredView(source, R.id.fragment_silver_tv_isSet, "field 'isSet'");
    target.isSet = (TextView) view;
    view = finder.findRequiredView(source, R.id.fragment_silver_rl_precise, "field 'lPrecise' and method 'onClick'");
    target.lPrecise = (LinearLayout) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_silver_bt_publish, "field 'publish' and method 'onClick'");
    target.publish = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_silver_iv_videoTag, "field 'videoTag'");
    target.videoTag = (ImageView) view;
    view = finder.findRequiredView(source, R.id.fragment_silver_tv_wordNum, "field 'wordNum'");
    target.wordNum = (TextView) view;
  }

  /**
   * Clears every field set in inject, including the ones that have no listener.
   */
  public void reset(SilverRedFragment target) {
    target.contents = null;
    target.addVideo = null;
    target.redCounts = null;
    target.allMoney = null;
    target.isSet = null;
    target.lPrecise = null;
    target.publish = null;
    target.videoTag = null;
    target.wordNum = null;
  }
}
