/*
 * Shows one image with a title, both taken from the launching Intent. The "expertname" extra
 * becomes the title text, and the "expertanalysis" extra is given to Glide as the image source
 * rather than shown as text. The back control just finishes the activity.
 */
package com.selnerel.fantasybazar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.selnerel.fantasybazar.R;

public class ImageActivity extends AppCompatActivity {
    private TextView title,expert_analysis;
    private ImageView back,imageView;
    private String expertname;
    private String expertanalysis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        initViews();

        // If either extra is missing, its field stays null instead of failing here.
        if (getIntent().hasExtra("expertname")) {
            expertname = getIntent().getStringExtra("expertname");
        }

        if (getIntent().hasExtra("expertanalysis")) {
            expertanalysis = getIntent().getStringExtra("expertanalysis");
        }

        title.setText(expertname);
        // Glide shows the backprofile drawable in the ImageView until the load finishes.
        Glide.with(this).load(expertanalysis).placeholder(R.drawable.backprofile).into(imageView);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initViews() {
        title = findViewById(R.id.title);
        expert_analysis = findViewById(R.id.expert_analysis);
        back = findViewById(R.id.back);
        imageView = findViewById(R.id.imageview);
    }
}
