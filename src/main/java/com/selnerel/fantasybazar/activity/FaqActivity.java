/*
 * Shows the FAQ screen with a fixed title, and its back arrow finishes the activity.
 */
package com.selnerel.fantasybazar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnerel.fantasybazar.R;

public class FaqActivity extends AppCompatActivity {

    private TextView title;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        initViews();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    /**
     * Binds the title and back views and sets the title text. onCreate then attaches the back
     * listener.
     */
    private void initViews() {
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);

        title.setText("FAQ");

    }
}
