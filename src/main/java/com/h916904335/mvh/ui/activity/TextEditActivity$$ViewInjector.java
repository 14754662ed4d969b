/*
 * Binds the text-editing screen's views to the fields of TextEditActivity and routes their clicks
 * to that activity's single onClick method. inject looks up 33 views by id on the source, casts
 * each one and stores it on the target. It gives 25 of those views a click listener, and each
 * listener forwards the clicked view to target.onClick, which switches on the view's id. reset
 * clears the same 33 fields in the same order, so the two methods must be edited together whenever
 * a bound field is added or removed.
 */
package com.h916904335.mvh.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.h916904335.mvh.R;
import com.h916904335.mvh.widget.MyCheckBox;
import com.h916904335.mvh.widget.MyRadioButton;

/**
 * ButterKnife.inject(this) in TextEditActivity.initViews finds this injector by its class name, so
 * the class name and the target type must match the activity exactly.
 */
public class TextEditActivity$$ViewInjector implements ButterKnife.Injector<com.h916904335.mvh.ui.activity.TextEditActivity> {
  /**
   * target is final because each anonymous listener below captures it; source is the object the
   * views are looked up in, and the finder decides how that lookup is done.
   */
  public void inject(ButterKnife.Finder finder, final com.h916904335.mvh.ui.activity.TextEditActivity target, Object source) {
    // One local is reused for every lookup; each assignment to a field casts it right away, before
    // the next lookup replaces it.
    View view;
    // findRequiredView throws when the id is missing from the layout, and the quoted description
    // names the field and method in that error; fields assigned before the failing lookup stay
    // set.
    view = finder.findRequiredView(source, R.id.activity_edit_tv_cancel, "field 'cancel' and method 'onClick'");
    // The cast runs before the listener is attached, so a layout view of the wrong type fails here
    // with a ClassCastException and never gets a listener.
    target.cancel = (TextView) view;
    // The listener passes the clicked view p0, not this field, so onClick must tell the buttons
    // apart by view.getId().
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          // Every listener in this method makes this same call; whether a click does anything
          // depends entirely on the matching case in TextEditActivity.onClick.
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.activity_edit_tv_complete, "field 'complete' and method 'onClick'");
    target.complete = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mcb_font_option_border, "field 'cbFontBold' and method 'onClick'");
    target.cbFontBold = (MyCheckBox) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mcb_font_option_line, "field 'cbFontLine' and method 'onClick'");
    target.cbFontLine = (MyCheckBox) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // Panels, radio groups and the EditText are bound without a listener; only their visibility,
    // checked state or text is used.
    view = finder.findRequiredView(source, R.id.ll_txteditor_style_area, "field 'llFontBoldArea'");
    target.llFontBoldArea = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.mrb_font_option_add, "field 'rbFontAdd' and method 'onClick'");
    target.rbFontAdd = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_normal, "field 'rbFontNormal' and method 'onClick'");
    target.rbFontNormal = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_sub, "field 'rbFontSub' and method 'onClick'");
    target.rbFontSub = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // rgFontSize holds the three size buttons; getData reads its checked id to write the font-size
    // part of the saved style.
    view = finder.findRequiredView(source, R.id.rg_font_option_a, "field 'rgFontSize'");
    target.rgFontSize = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.ll_font_option_a, "field 'llFontSizeArea'");
    target.llFontSizeArea = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.mrb_font_option_left, "field 'rbFontLeft' and method 'onClick'");
    target.rbFontLeft = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_center, "field 'rbFontCenter' and method 'onClick'");
    target.rbFontCenter = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_right, "field 'rbFontRight' and method 'onClick'");
    target.rbFontRight = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rg_font_option_center, "field 'rgFontAlign'");
    target.rgFontAlign = (RadioGroup) view;
    view = finder.findRequiredView(source, R.id.ll_font_option_center, "field 'llFontAlignArea'");
    target.llFontAlignArea = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.mrb_font_option_black, "field 'black' and method 'onClick'");
    target.black = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_gray, "field 'gray' and method 'onClick'");
    target.gray = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_white, "field 'white' and method 'onClick'");
    target.white = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_blackgray, "field 'blackGray' and method 'onClick'");
    target.blackGray = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_blue, "field 'blue' and method 'onClick'");
    target.blue = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_green, "field 'green' and method 'onClick'");
    target.green = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_red, "field 'red' and method 'onClick'");
    target.red = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_violet, "field 'violet' and method 'onClick'");
    target.violet = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mrb_font_option_yellow, "field 'yellow' and method 'onClick'");
    target.yellow = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // The colour group gets a listener too, but onClick has no case for its id, so clicks on the
    // group itself fall to the default branch and change nothing.
    view = finder.findRequiredView(source, R.id.rg_font_option_color, "field 'rgFontColor' and method 'onClick'");
    target.rgFontColor = (RadioGroup) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ll_font_option_color, "field 'llFontColorArea'");
    target.llFontColorArea = (LinearLayout) view;
    // These four buttons form the tab row; onClick shows the panel matching the clicked one and
    // hides the other three.
    view = finder.findRequiredView(source, R.id.iv_font_option_b, "field 'rbFontBold' and method 'onClick'");
    target.rbFontBold = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_font_option_a, "field 'rbFontSize' and method 'onClick'");
    target.rbFontSize = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_font_option_center, "field 'rbFontAlign' and method 'onClick'");
    target.rbFontAlign = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.iv_font_option_color, "field 'rbFontColor' and method 'onClick'");
    target.rbFontColor = (MyRadioButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.rg_font_option_b, "field 'rgFontBold'");
    target.rgFontBold = (RadioGroup) view;
    // Clicking this area makes onClick clear the tab selection and hide all four option panels.
    view = finder.findRequiredView(source, R.id.ll_font_option_area, "field 'llFontControl' and method 'onClick'");
    target.llFontControl = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
    // etContent is bound last and gets no listener; every style change is applied to it.
    view = finder.findRequiredView(source, R.id.et_txteditor_content, "field 'etContent'");
    target.etContent = (EditText) view;
  }

  /**
   * Sets each field back to null so the activity stops holding its views; the click listeners stay
   * attached to the views themselves.
   */
  public void reset(com.h916904335.mvh.ui.activity.TextEditActivity target) {
    // Same order as the assignments in inject, which makes a missed field easy to spot.
    target.cancel = null;
    target.complete = null;
    target.cbFontBold = null;
    target.cbFontLine = null;
    target.llFontBoldArea = null;
    target.rbFontAdd = null;
    target.rbFontNormal = null;
    target.rbFontSub = null;
    target.rgFontSize = null;
    target.llFontSizeArea = null;
    target.rbFontLeft = null;
    target.rbFontCenter = null;
    target.rbFontRight = null;
    target.rgFontAlign = null;
    target.llFontAlignArea = null;
    target.black = null;
    target.gray = null;
    target.white = null;
    target.blackGray = null;
    target.blue = null;
    target.green = null;
    target.red = null;
    target.violet = null;
    target.yellow = null;
    target.rgFontColor = null;
    target.llFontColorArea = null;
    target.rbFontBold = null;
    target.rbFontSize = null;
    target.rbFontAlign = null;
    target.rbFontColor = null;
    target.rgFontBold = null;
    target.llFontControl = null;
    target.etContent = null;
  }
}
