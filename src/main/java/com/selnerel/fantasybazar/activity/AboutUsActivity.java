package com.selnerel.fantasybazar.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.selnerel.fantasybazar.R;

/**
 * Static about us screen: the FAQ screen's header and back icon with the about us title and text.
 */
public class AboutUsActivity extends FaqActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("About Us");
        ((TextView) findViewById(R.id.txt_content)).setText(R.string.about_us_text);
    }
}
