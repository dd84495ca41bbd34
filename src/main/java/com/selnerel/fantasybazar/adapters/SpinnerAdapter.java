/*
 * An ArrayAdapter over a fixed String array that uses the platform's stock spinner layouts for
 * both the closed spinner and its drop-down list.
 */
package com.selnerel.fantasybazar.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner entries from a string array.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        // Without this call the drop-down rows would reuse the compact closed-item layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
