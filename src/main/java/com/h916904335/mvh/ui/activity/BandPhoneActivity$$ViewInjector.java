/*
 * Binds the activity's five views by resource id into its fields and wires the get-code and bind
 * buttons so their clicks reach the activity's onClick. findRequiredView throws when an id is
 * missing from the inflated layout, and its string argument names the field or method in that
 * error.
 */
package com.h916904335.mvh.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.h916904335.mvh.R;

public class BandPhoneActivity$$ViewInjector implements ButterKnife.Injector<BandPhoneActivity> {
  public void inject(ButterKnife.Finder finder, final BandPhoneActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_band_ed_phoneNum, "field 'phoneNum'");
    target.phoneNum = (EditText) view;
    view = finder.findRequiredView(source, R.id.activity_band_ed_verification, "field 'verification'");
    target.verification = (EditText) view;
    view = finder.findRequiredView(source, R.id.activity_band_bt_getCode, "field 'myCode' and method 'onClick'");
    target.myCode = (Button) view;
    // The listener captures the final target, so every click on this button is forwarded to the
    // same activity instance that was injected.
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_band_bt_band, "field 'band' and method 'onClick'");
    target.band = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.activity_band_ed_userPass, "field 'userPass'");
    target.userPass = (EditText) view;
  }

  /**
   * Clearing the fields drops the activity's references to the views once they are released.
   */
  public void reset(BandPhoneActivity target) {
    target.phoneNum = null;
    target.verification = null;
    target.myCode = null;
    target.band = null;
    target.userPass = null;
  }
}
