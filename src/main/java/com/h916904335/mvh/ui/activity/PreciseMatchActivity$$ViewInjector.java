/*
 * Binds the views of PreciseMatchActivity's layout to that activity's fields and routes clicks on
 * eight of them to its single onClick method. inject performs the lookups against a source object
 * through a ButterKnife Finder and must run before the activity touches any of those fields. reset
 * reverses the binding by nulling every field it filled.
 */
package com.h916904335.mvh.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.maps.MapView;
import com.h916904335.mvh.R;

/**
 * Injector for PreciseMatchActivity. It writes straight into package-visible fields of the target,
 * so each field name and type here must match a declaration in that activity.
 */
public class PreciseMatchActivity$$ViewInjector implements ButterKnife.Injector<PreciseMatchActivity> {
    /**
     * Each lookup uses findRequiredView, so an id missing from source stops injection with an
     * error whose text names the described field and method. The casts assume each id's layout
     * element is of the stated widget type; a mismatch throws ClassCastException.
     */
    public void inject(ButterKnife.Finder finder, final PreciseMatchActivity target, Object source)
    {
        View view;
        // The local view is reused so that the same found view is both stored in the field and
        // given a click listener.
        view = finder.findRequiredView(source, R.id.activity_match_ll_back, "field 'back' and method 'onClick'");
        target.back = (LinearLayout) view;
        // Every listener forwards to target.onClick, which switches on the view id. The ids wired
        // here are the same eight listed in the activity's @OnClick annotation, so adding a
        // clickable view means adding both a listener here and a case there.
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        // Fields with no click behaviour are cast and stored in one step, without the shared
        // local.
        target.searchInput = (EditText) finder.findRequiredView(source, R.id.activity_match_ed_searchInput, "field 'searchInput'");
        view = finder.findRequiredView(source, R.id.activity_match_bt_searchBtn, "field 'searchBtn' and method 'onClick'");
        target.searchBtn = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mMap = (MapView) finder.findRequiredView(source, R.id.activity_match_mv_mMap, "field 'mMap'");
        // ages goes through the local view but gets no listener; only the surrounding ageArea row
        // is clickable.
        view = finder.findRequiredView(source, R.id.activity_match_tv_ages, "field 'ages'");
        target.ages = (TextView) view;
        view = finder.findRequiredView(source, R.id.activity_match_ll_ageArea, "field 'ageArea' and method 'onClick'");
        target.ageArea = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        target.profess = (TextView) finder.findRequiredView(source, R.id.activity_match_tv_profess, "field 'profess'");
        view = finder.findRequiredView(source, R.id.activity_match_ll_trade, "field 'trade' and method 'onClick'");
        target.trade = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        target.interests = (TextView) finder.findRequiredView(source, R.id.activity_match_tv_interests, "field 'interests'");
        view = finder.findRequiredView(source, R.id.activity_match_ll_interest, "field 'lInterest' and method 'onClick'");
        target.lInterest = (LinearLayout) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.activity_match_bt_sure, "field 'sure' and method 'onClick'");
        target.sure = (Button) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        // The position list gets no item-click wiring here; the activity registers its own
        // OnItemClickListener on it.
        target.positions = (ListView) finder.findRequiredView(source, R.id.activity_match_lv_position, "field 'positions'");
        view = finder.findRequiredView(source, R.id.activity_match_tv_man, "field 'man' and method 'onClick'");
        target.man = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.activity_match_tv_woman, "field 'woman' and method 'onClick'");
        target.woman = (TextView) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View p0) {
                target.onClick(p0);
            }
        });
        target.linkName = (EditText) finder.findRequiredView(source, R.id.activity_match_et_linkName, "field 'linkName'");
        target.linkAddress = (EditText) finder.findRequiredView(source, R.id.activity_match_et_linkAddress, "field 'linkAddress'");
    }

    /**
     * Nulls all sixteen fields set by inject, so the views are no longer referenced through the
     * target after reset. Listeners already set on those views are not removed here.
     */
    public void reset(PreciseMatchActivity target) {
        target.back = null;
        target.searchInput = null;
        target.searchBtn = null;
        target.mMap = null;
        target.ages = null;
        target.ageArea = null;
        target.profess = null;
        target.trade = null;
        target.interests = null;
        target.lInterest = null;
        target.sure = null;
        target.positions = null;
        target.man = null;
        target.woman = null;
        target.linkName = null;
        target.linkAddress = null;
    }
}
