/*
 * Same stock layouts as SpinnerAdapter, but the closed spinner's text is set to 12sp so long
 * entries fit.
 */
package com.selnerel.fantasybazar.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Spinner entries in small text, for long entries such as match names.
 */
public class SpinnerAdapter_small extends SpinnerAdapter {

    public SpinnerAdapter_small(Context context, String[] items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast works because the simple_spinner_item layout's root view is a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Only the closed view is shrunk; getDropDownView is not overridden, so the open list
        // keeps the default size. Using sp units means the size still follows the user's font
        // scale setting.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        return view;
    }
}
