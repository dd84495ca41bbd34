/*
 * Lets a user request a password reset by mobile number and then hands off to the OTP screen. A
 * tap on submit runs CheckValidations, which checks the text, then the connection, and only then
 * calls getForgotpasswordApi. That method sends the number through Retrofit and RxJava, with the
 * request on a new thread and the callbacks on the main thread. On success it records the number
 * in the session and opens OTPActivity. The Disposable kept in request lets onDestroy cancel a
 * call that is still pending.
 */
package com.selnerel.fantasybazar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import io.reactivex.schedulers.Schedulers;

public class ForgotPasswordActivity extends AppCompatActivity {
    private ConnectionDetector cd;
    private GlobalVariables gv;
    private UserSessionManager session;
    private Common common;
    Dialog progressDialog;
    /**
     * Set in onSubscribe of the forgot-password call and disposed in onDestroy, so no callback
     * reaches this screen's observer after it is destroyed.
     */
    private Disposable request;
    private EditText edt_mobilenumber;
    private TextView btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Must run before the listener is attached, because btn_submit and progressDialog are null
        // until initViews assigns them.
        initViews();
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckValidations();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stays null if no request was ever sent, for example when validation failed every time.
        if (request != null) {
            request.dispose();
        }
        progressDialog.dismiss();
        super.onDestroy();
    }

    private void initViews() {
        edt_mobilenumber = findViewById(R.id.edt_mobilenumber);
        btn_submit = findViewById(R.id.btn_submit);
        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(getApplicationContext());
        common = new Common();
        // One dialog is created here and reused for every request made from this screen.
        progressDialog = common.getProgressDialog(ForgotPasswordActivity.this);
    }

    public void CheckValidations() {
        // The empty check runs first, so isValidmobile only sees non-empty text; text made only of
        // spaces is not equal to "" and goes on to isValidmobile.
        if (edt_mobilenumber.getText().toString().equals("")) {
            Common.showErrorToast(ForgotPasswordActivity.this, "Please enter mobile number first");
        } else if (!Common.isValidmobile(ForgotPasswordActivity.this, edt_mobilenumber.getText().toString())) {
            Common.showErrorToast(ForgotPasswordActivity.this, "Please enter valid mobile numbe");
        } else {
            //get forgot password
            if (cd.isConnectingToInternet()) {
                getForgotpasswordApi(edt_mobilenumber.getText().toString());
            } else {
                Common.showNetworkFailureAlert(ForgotPasswordActivity.this);
            }
        }
    }

    /**
     * s is the text of edt_mobilenumber, as read when CheckValidations passed.
     */
    private void getForgotpasswordApi(String s) {
        // Shown before the request starts; onNext, onError or onComplete may dismiss it, and the
        // isShowing checks make the second dismissal do nothing.
        progressDialog.show();
        ApiClient.getRetrofit().create(ApiInterface.class).getforgotpassword(s)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseClass>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        request = d;
                    }

                    @Override
                    public void onNext(ResponseClass rc) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The server's success flag decides the branch. An HTTP-level failure does
                        // not reach this branch and arrives in onError instead.
                        if (rc.getSuccess()) {
                            if (rc.getMessage() != null && !TextUtils.isEmpty(rc.getMessage()))
                                Common.showToast(ForgotPasswordActivity.this, rc.getMessage());
                            // The session keeps the number, with empty strings for the other two
                            // values, for use by later screens.
                            session.setOtp_email(edt_mobilenumber.getText().toString(), "", "");
                            Intent i = new Intent(ForgotPasswordActivity.this, OTPActivity.class);
                            i.putExtra("mobile", edt_mobilenumber.getText().toString());
                            i.putExtra("password", "");
                            // The OTP screen receives the number, an empty password and the value
                            // "forget" as the source of the request.
                            i.putExtra("from", "forget");
                            // This activity is not finished, so Back from the OTP screen returns
                            // here with the number still entered.
                            startActivity(i);
                        } else {
                            // On failure only the server's message is shown, and nothing is shown
                            // if it is null or empty.
                            if (rc.getMessage() != null && !TextUtils.isEmpty(rc.getMessage()))
                                Common.showErrorToast(ForgotPasswordActivity.this, rc.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // String.valueOf turns a null message into the text "null", so Log.e
                        // always gets a string.
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        Common.showErrorToast(ForgotPasswordActivity.this, "Unable to Connect Try Again...");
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
