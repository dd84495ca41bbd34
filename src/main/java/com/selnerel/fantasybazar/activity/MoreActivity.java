/*
 * Presents the More menu. Most rows start another screen, one opens this app's store page, and the
 * helpdesk row sends a logout request. initViews runs before any listener is set, because every
 * listener in onCreate uses the views and helpers it assigns. The logout request goes out on a new
 * thread and its reply is handled on the main thread. A successful reply hands control to
 * session.logoutUser(), while a failure only shows a toast.
 */
package com.selnerel.fantasybazar.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnerel.fantasybazar.Api.ApiClient;
import com.selnerel.fantasybazar.Api.ApiInterface;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class MoreActivity extends AppCompatActivity {

    private LinearLayout  OtherLL, profileLL, feedback_ll, changepassword_ll, invitefriends, aboutus_ll, terms_ll, faq_ll, helpdesk_ll, HomeLL;
    private RelativeLayout  Home_fabicon;
    private ImageView back;
    private ConnectionDetector cd;
    private GlobalVariables gv;
    private TextView title, moreText;
    private TextView btn_submit_expert_analysis;
    private ImageView btn_logout, more;
    private UserSessionManager session;
    private Common common;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initViews();

        // Marks the More tab as current by coloring its label and tinting its icon with the theme
        // color. SRC_ATOP keeps the icon's shape and replaces its colors.
        moreText.setTextColor(getResources().getColor(R.color.theme_color_one));
        more.setColorFilter(more.getContext().getResources().getColor(R.color.theme_color_one),
                PorterDuff.Mode.SRC_ATOP);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These rows start their screens with a plain Intent. None of them pass extras or finish
        // this activity, so back returns here.
        profileLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profile_intent = new Intent(MoreActivity.this, ProfileActivity.class);
                startActivity(profile_intent);
            }
        });

        feedback_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent feedback_intent = new Intent(MoreActivity.this, FeedbackFormActivity.class);
                startActivity(feedback_intent);
            }
        });

        changepassword_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent changepassword_intent = new Intent(MoreActivity.this, ChangePassword.class);
                startActivity(changepassword_intent);
            }
        });

        // HomeActivity is started on top without finishing this screen, so this screen stays in
        // the back stack.
        Home_fabicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MoreActivity.this, HomeActivity.class));
            }
        });

        // Opens the store listing for this app's own package id. Any failure to start the view,
        // such as no app able to handle the link, is caught and turned into a toast instead of a
        // crash.
        invitefriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                try {
                    shareIntent.setAction(Intent.ACTION_VIEW);
                    shareIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(shareIntent);
                } catch (Exception e) {
                    common.showToast(MoreActivity.this, "Unable to Connect Try Again...");
                    e.printStackTrace();
                }
            }
        });

        aboutus_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent aboutus_intent = new Intent(MoreActivity.this, AboutUsActivity.class);
                startActivity(aboutus_intent);
            }
        });

        helpdesk_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This row sends the logout request. A tap made while offline is ignored and shows
                // no message.
                if (cd.isConnectingToInternet())
                CallLogoutApi();
            }
        });

        faq_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent faq_intent = new Intent(MoreActivity.this, FaqActivity.class);
                startActivity(faq_intent);
            }
        });

        terms_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tac_intent = new Intent(MoreActivity.this, TermsandConditionActivity.class);
                startActivity(tac_intent);
            }
        });

        btn_submit_expert_analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent btn_submit_expert_analysis_intent = new Intent(MoreActivity.this, ExpertAnalysisFormActivity.class);
                startActivity(btn_submit_expert_analysis_intent);
            }
        });

    }

    private void initViews() {

        btn_submit_expert_analysis = findViewById(R.id.btn_submit_expert_analysis);
        feedback_ll = findViewById(R.id.feedback_ll);
        invitefriends = findViewById(R.id.invitefriends);
        terms_ll = findViewById(R.id.terms_ll);
        helpdesk_ll = findViewById(R.id.helpdesk_ll);
        faq_ll = findViewById(R.id.faq_ll);
        aboutus_ll = findViewById(R.id.aboutus_ll);
        changepassword_ll = findViewById(R.id.changepassword_ll);
        btn_logout = findViewById(R.id.btn_logout);
        moreText = findViewById(R.id.moreText);
        more = findViewById(R.id.more);
        // The header's logout button is hidden on this screen, so the helpdesk row is the only
        // route to the logout request here.
        btn_logout.setVisibility(View.GONE);
        title = findViewById(R.id.title);
        title.setText("More");
        back = findViewById(R.id.back);
        profileLL = findViewById(R.id.profileLL);
        Home_fabicon = findViewById(R.id.Home_fabicon);
        OtherLL = findViewById(R.id.otherLL);
        // session supplies the user id sent with the logout request and performs the local logout
        // when the server agrees.
        session = new UserSessionManager(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        common = new Common();

    }

    /**
     * Uses Common's own progress dialog rather than a field. onNext, onError and onComplete each
     * dismiss it, so a normal reply dismisses it twice, first in onNext and then in onComplete.
     */
    private void CallLogoutApi(){

        common.showProgressDialog(MoreActivity.this);
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        apiInterface.logout(session.getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ResponseClass> model) {

                        common.dismissProgressDialog();
                        // Only the first element of the reply is read. On success, any server
                        // message is shown before session.logoutUser() runs. On failure, the
                        // session is left as it is and any message is shown as an error.
                        if (model.get(0).getSuccess()) {
                            if (model.get(0).getMessage()!=null && !TextUtils.isEmpty(model.get(0).getMessage())){
                                common.showToast(MoreActivity.this,model.get(0).getMessage());
                            }
                            session.logoutUser();
                        }else {
                            if (model.get(0).getMessage()!=null && !TextUtils.isEmpty(model.get(0).getMessage())){
                                common.showErrorToast(MoreActivity.this,model.get(0).getMessage());
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure leaves the user logged in and shows only a
                        // generic error toast.
                        common.dismissProgressDialog();
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        common.showErrorToast(MoreActivity.this, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        common.dismissProgressDialog();
                    }
                });

    }
}
