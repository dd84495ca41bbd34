/*
 * Shows one expert's analysis. The expert's name, the analysis and an optional Telegram link come
 * from intent extras. The analysis is HTML and is shown with clickable links, and a Telegram icon
 * appears only when a link was passed. Tapping the icon opens that link with ACTION_VIEW.
 */
package com.selnerel.fantasybazar.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnerel.fantasybazar.R;

public class DetailedAnalysis extends AppCompatActivity {
    private TextView expert_analysis,title;
    private ImageView back,img_telegram;
    private String expertname,expertcomment,telg_link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_analysis);
        initViews();
        // Extras are read only if present, so a missing one leaves its field null.
        if (getIntent().hasExtra("expertname"))
        {
            expertname=getIntent().getStringExtra("expertname");
        }
        if (getIntent().hasExtra("expertanalysis"))
        {
            expertcomment=getIntent().getStringExtra("expertanalysis");
        }

        if (getIntent().hasExtra("telg_link"))
        {
            telg_link=getIntent().getStringExtra("telg_link");
        }
        title.setText(expertname);

        // This unbraced null check guards the whole if/else below, so without an analysis extra
        // the text view keeps its layout content.
        if (expertcomment!=null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            expert_analysis.setText(Html.fromHtml(expertcomment, Html.FROM_HTML_MODE_LEGACY));
            // LinkMovementMethod lets taps on links in the HTML open them.
            expert_analysis.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            expert_analysis.setText(Html.fromHtml(expertcomment));
            expert_analysis.setMovementMethod(LinkMovementMethod.getInstance());
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A null or empty link hides the icon with GONE, so its click listener below cannot fire.
        if (telg_link!=null && !telg_link.isEmpty()){
            img_telegram.setVisibility(View.VISIBLE);
        }
        else {
            img_telegram.setVisibility(View.GONE);
        }

        img_telegram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(telg_link));
                startActivity(browserIntent);
            }
        });
    }

    private void initViews()
    {
        title=findViewById(R.id.title);
        expert_analysis=findViewById(R.id.expert_analysis);
        back=findViewById(R.id.back);
        img_telegram=findViewById(R.id.img_telegram);
    }
}
