/*
 * Lets the signed-in user send feedback. The name and mobile fields are prefilled from the
 * session. The send button reads all three fields at click time and validates them in order: name,
 * mobile present, mobile valid, then description. The first failed check shows its message and
 * stops there. When all checks pass and the device is online, getFeedbackApi posts the values with
 * the session user id.
 */
package com.selnerel.fantasybazar.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FeedbackFormActivity extends AppCompatActivity {

    private TextView title;
    private ConnectionDetector cd;
    private GlobalVariables gv;
    private UserSessionManager session;
    private Common common;
    /**
     * Shown while the feedback request runs and dismissed by its callbacks.
     */
    Dialog progressDialog;

    private EditText edt_username, edt_usermobilenumber, edt_description;
    private TextView btn_send;
    private ImageView back;

    /**
     * Refreshed from the edit texts on every click, so edits made after the prefill are what get
     * sent.
     */
    private String str_username, str_mobile, str_description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_form);
        initViews();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // The prefill only sets the starting text, and the user can change it before sending.
        edt_username.setText(session.getName());
        edt_usermobilenumber.setText(session.getMobile());

        progressDialog = common.getProgressDialog(FeedbackFormActivity.this);


        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                str_username = edt_username.getText().toString();
                str_mobile = edt_usermobilenumber.getText().toString();
                str_description = edt_description.getText().toString();
                // The checks stop at the first failure. For example, an empty name with a bad
                // number only reports the name.
                if (str_username.equals("")) {
                    common.showErrorToast(FeedbackFormActivity.this, "Please enter Valid Name");
                } else if (str_mobile.equals("")) {
                    common.showErrorToast(FeedbackFormActivity.this, "Please enter mobile number");
                } else if (!common.isValidmobile(FeedbackFormActivity.this, str_mobile)) {
                    common.showErrorToast(FeedbackFormActivity.this, "Please enter valid mobile number");
                } else if (str_description.equals("")) {
                    common.showErrorToast(FeedbackFormActivity.this, "Please enter Description");
                } else {
                    // When offline the click does nothing and shows no message.
                    if (cd.isConnectingToInternet()) {
                        getFeedbackApi(str_username, str_mobile, str_description);
                    }
                }


            }
        });
    }

    /**
     * Binds the views and creates the helpers. It also makes the back arrow visible and sets the
     * title.
     */
    private void initViews() {
        btn_send = findViewById(R.id.btn_send);
        edt_username = findViewById(R.id.edt_username);
        edt_usermobilenumber = findViewById(R.id.edt_usermobilenumber);
        edt_description = findViewById(R.id.edt_description);
        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(getApplicationContext());
        common = new Common();
        progressDialog = common.getProgressDialog(FeedbackFormActivity.this);

        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);

        title.setText("Feedback");
    }

    /**
     * Sends the feedback. The dialog is dismissed in onNext, onError or onComplete. Only the first
     * response element is read. Success shows any non-empty message and closes the screen, while
     * failure shows the message and keeps the form open.
     */
    private void getFeedbackApi(String name, String mobile, String desc) {
        progressDialog.show();
        ApiInterface apiService =
                ApiClient.getRetrofit().create(ApiInterface.class);
        // The call carries the session user id with the entered name, mobile and description. It
        // runs on a new thread and its callbacks run on the main thread.
        Observable<List<ResponseClass>> subscribeA = apiService.getuser_feedback(session.getUserId(), name, mobile, desc);
        subscribeA.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass>>() {
                    // The Disposable is not stored, so the request is not cancelled when the
                    // screen closes.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ResponseClass> response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Only the first element of the response list decides whether the screen
                        // closes.
                        boolean Success = response.get(0).getSuccess();
                        if (Success) {
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                common.showToast(FeedbackFormActivity.this, response.get(0).getMessage());
                            }
                            finish();
                        } else {
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                common.showErrorToast(FeedbackFormActivity.this, response.get(0).getMessage());
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The isShowing guard keeps dismiss from running on a dialog that onNext
                        // has already closed.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        common.showErrorToast(FeedbackFormActivity.this, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }
}
