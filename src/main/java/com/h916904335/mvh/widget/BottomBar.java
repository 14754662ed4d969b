/*
 * Lays out a horizontal row of equally wide tabs, each an icon above a title, and switches
 * fragments inside one container when a tab is tapped. The setters only store options, and
 * createTab reads them while build() runs, so they must be called before build(). addItem appends
 * Item records in display order, and build() recreates every tab view, clears the selection and
 * selects tab 0. select() runs one FragmentTransaction that adds or shows the chosen fragment,
 * hides the others and recolours every tab. Fragments are found again by their class name used as
 * a tag, so two items with the same class would share one fragment.
 */
package com.h916904335.mvh.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar. Each tab shows an icon over a title and owns one fragment, which is created in
 * the container on its first selection; switching tabs hides the other fragments. Configure it
 * with the setters and addItem calls, then build(), which selects the first tab.
 */
public class BottomBar extends LinearLayout {
    /**
     * Id of the view that receives the fragments; it stays 0 until setContainer is called, and
     * select passes it to transaction.add.
     */
    private int containerId;
    /**
     * Colour of every title except the selected tab's; titleSelectedColor is used for that one.
     */
    private int titleNormalColor = Color.GRAY;
    private int titleSelectedColor = Color.RED;
    /**
     * 0 keeps the TextView's default size, because createTab applies the size only when it is
     * above 0.
     */
    private int titleSize;
    private int titleIconMargin;
    /**
     * WRAP_CONTENT lets each icon take its drawable's own size.
     */
    private int iconWidth = LayoutParams.WRAP_CONTENT;
    private int iconHeight = LayoutParams.WRAP_CONTENT;
    /**
     * The position in this list is the tab index that createTab captures and select receives.
     */
    private List<Item> items = new ArrayList<>();
    /**
     * -1 means nothing is selected, so the first select(0) is never skipped by its early return.
     */
    private int currentIndex = -1;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar setContainer(int containerId) {
        this.containerId = containerId;
        return this;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException otherwise; the new colours reach only tabs created by a later
     * build().
     */
    public BottomBar setTitleBeforeAndAfterColor(String normalColor, String selectedColor) {
        titleNormalColor = Color.parseColor(normalColor);
        titleSelectedColor = Color.parseColor(selectedColor);
        return this;
    }

    /**
     * Sizes below are in px.
     */
    public BottomBar setTitleSize(int titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public BottomBar setTitleIconMargin(int titleIconMargin) {
        this.titleIconMargin = titleIconMargin;
        return this;
    }

    public BottomBar setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
        return this;
    }

    public BottomBar setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
        return this;
    }

    /**
     * The fragment class needs a public no-argument constructor.
     */
    public BottomBar addItem(Class<? extends Fragment> fragmentClass, String title, int iconNormal, int iconSelected) {
        // The item's icon and titleView stay null until build() creates its tab.
        Item item = new Item();
        item.fragmentClass = fragmentClass;
        item.title = title;
        item.iconNormal = iconNormal;
        item.iconSelected = iconSelected;
        items.add(item);
        return this;
    }

    public BottomBar build() {
        // Clearing first keeps a second build() from adding a second set of tabs.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Width 0 with weight 1 gives each tab an equal share, e.g. four tabs on a 1080 px bar
            // are 270 px each.
            addView(createTab(i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Without this reset, a rebuild while tab 0 was selected would skip select(0) and leave
        // the new views uncoloured.
        currentIndex = -1;
        // With no items nothing is selected and currentIndex stays -1.
        if (!items.isEmpty()) {
            select(0);
        }
        return this;
    }

    private View createTab(final int index) {
        Item item = items.get(index);
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        item.icon = new ImageView(getContext());
        item.icon.setImageResource(item.iconNormal);
        // This is LinearLayout.LayoutParams, so it fits the tab, which is a LinearLayout.
        tab.addView(item.icon, new LayoutParams(iconWidth, iconHeight));
        item.titleView = new TextView(getContext());
        item.titleView.setText(item.title);
        item.titleView.setTextColor(titleNormalColor);
        if (titleSize > 0) {
            item.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = titleIconMargin;
        tab.addView(item.titleView, params);
        // index is captured per tab; tapping the tab already selected does nothing because select
        // returns early.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        return tab;
    }

    private void select(int index) {
        if (index == currentIndex) {
            return;
        }
        // The bar must sit inside a FragmentActivity, possibly wrapped; any other context makes
        // getActivity's cast fail.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // One pass over all items hides every other visible fragment and resets every icon and
        // title colour, so exactly one tab looks selected.
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            // The tag finds fragments the manager restored after the activity was recreated.
            String tag = item.fragmentClass.getName();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (i == index) {
                // Fragment.instantiate creates the class named by the tag by reflection, and
                // adding it with that tag lets later selections and a recreated activity find it.
                if (fragment == null) {
                    fragment = Fragment.instantiate(getContext(), tag);
                    transaction.add(containerId, fragment, tag);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
            item.icon.setImageResource(i == index ? item.iconSelected : item.iconNormal);
            item.titleView.setTextColor(i == index ? titleSelectedColor : titleNormalColor);
        }
        // commit() schedules the changes for a later pass of the main thread; it throws
        // IllegalStateException if the activity has already saved its state.
        transaction.commit();
        currentIndex = index;
    }

    private FragmentActivity getActivity() {
        Context context = getContext();
        // Unwraps layers such as a ContextThemeWrapper around the activity, and stops at the first
        // FragmentActivity or at a context that wraps nothing.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }

    /**
     * One tab: its fragment class, its title and both icon resources, plus the two views that
     * build() creates and select() recolours.
     */
    private static class Item {
        Class<? extends Fragment> fragmentClass;
        String title;
        int iconNormal;
        int iconSelected;
        ImageView icon;
        TextView titleView;
    }
}
