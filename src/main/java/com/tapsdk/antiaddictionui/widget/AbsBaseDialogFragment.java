/*
 * Base for the dialogs: subclasses supply the layout and two hooks, and onCreateView calls them in
 * a fixed order.
 */
package com.tapsdk.antiaddictionui.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dialog made from one layout: it inflates layoutResId(), reads its arguments, then sets the
 * views up.
 */
public abstract class AbsBaseDialogFragment extends DialogFragment {

    public abstract int layoutResId();

    public abstract void initView(View view);

    public abstract void handleArgumentsData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId(), container, false);
        // Arguments are read before initView, so that the views can be filled from them.
        handleArgumentsData();
        initView(view);
        return view;
    }
}
