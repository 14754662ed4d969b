/*
 * Binds ApplyShopActivity's form views to its fields and wires its clicks. inject finds each view
 * by id in source, casts it to the field's type and assigns it on target: the title, six text
 * inputs, the upload picture and the submit button. The back container, the picture and the submit
 * button get listeners that forward to target.onClick, which tells them apart by view id. reset
 * nulls every bound field.
 */
package com.h916904335.mvh.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.h916904335.mvh.R;

public class ApplyShopActivity$$ViewInjector implements ButterKnife.Injector<ApplyShopActivity> {
  public void inject(ButterKnife.Finder finder, final ApplyShopActivity target, Object source) {
    View view;
    // A missing id fails here with the description, naming the field and method that need it.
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
    view = finder.findRequiredView(source, R.id.activity_shop_et_youName, "field 'youName'");
    target.youName = (EditText) view;
    view = finder.findRequiredView(source, R.id.activity_shop_et_youPhone, "field 'youPhone'");
    target.youPhone = (EditText) view;
    view = finder.findRequiredView(source, R.id.activity_shop_et_youAge, "field 'youAge'");
    target.youAge = (EditText) view;
    view = finder.findRequiredView(source, R.id.activity_shop_et_youCompany, "field 'youCompany'");
    target.youCompany = (EditText) view;
    view = finder.findRequiredView(source, R.id.activity_shop_et_comPerson, "field 'comPerson'");
    target.comPerson = (EditText) view;
    view = finder.findRequiredView(source, R.id.activity_shop_et_busLicense, "field 'busLicense'");
    target.busLicense = (EditText) view;
    // Routes picture taps to onClick, where they open the image picker; without this listener no
    // image can be chosen.
    view = finder.findRequiredView(source, R.id.activity_shop_iv_uploadPic, "field 'uploadPic' and method 'onClick'");
    target.uploadPic = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_shop_bt_applySure, "field 'applySure' and method 'onClick'");
    target.applySure = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Run when the activity is unbound, so it no longer holds its views afterwards.
   */
  public void reset(ApplyShopActivity target) {
    target.back = null;
    target.title = null;
    target.youName = null;
    target.youPhone = null;
    target.youAge = null;
    target.youCompany = null;
    target.comPerson = null;
    target.busLicense = null;
    target.uploadPic = null;
    target.applySure = null;
  }
}
