package com.h916904335.mvh.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. The layout is inflated in onCreateView; initViews,
 * registerListener and initData run in onActivityCreated, after a subclass's onCreateView (and
 * its view injection) has returned.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View rootView;

    public BaseFragment() {
    }

    public abstract int getLayoutID();

    public abstract void initViews(Bundle savedInstanceState);

    public abstract void registerListener();

    public abstract void initData();

    public abstract void viewsClick(View view);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutID(), container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(savedInstanceState);
        registerListener();
        initData();
    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public void setOnclick(View v) {
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        viewsClick(v);
    }

    /**
     * Same as BaseActivity.authOut, through the host activity.
     */
    public void authOut() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).authOut();
        }
    }
}
