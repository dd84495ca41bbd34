/*
 * Static terms screen that sets its header title and closes itself when the back icon is tapped.
 */
package com.selnerel.fantasybazar.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnerel.fantasybazar.R;

public class TermsandConditionActivity extends AppCompatActivity {

    private TextView title;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termsand_condition);
        initViews();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whichever screen opened this one.
                finish();
            }
        });
    }

    /**
     * The header text is set here in code rather than by the layout.
     */
    private void initViews() {
        title=findViewById(R.id.title);
        back=findViewById(R.id.back);
        title.setText("Terms and Conditions");
    }
}
