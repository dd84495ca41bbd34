/*
 * Second step of the password reset. The number from the "mobile" extra is sent, along with the
 * typed code, to the match-code endpoint, or alone to the resend endpoint. Both requests are
 * RxJava Observables that run on a new thread, with results delivered on the main thread. They
 * share one progress dialog, which is shown before the request starts and dismissed in whichever
 * callback runs first. A successful match passes the server's token and the typed code on to
 * ResetPasswordActivity.
 */
package com.selnerel.fantasybazar.activity;

import android.app.Dialog;
import android.content.Intent;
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

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Takes the reset code sent to the "mobile" extra's number. A right code opens
 * ResetPasswordActivity with the server's reset token and the code; the code can be sent again.
 */
public class OTPActivity extends AppCompatActivity {
    private EditText edt_otp;
    private TextView btn_submit, txt_resend, title;
    private ImageView back;
    private ConnectionDetector cd;
    private Common common;
    /**
     * Created once in initViews and reused by both requests; the isShowing checks make repeated
     * dismiss calls harmless.
     */
    Dialog progressDialog;
    /**
     * Stays empty when the intent has no "mobile" extra, and requests are still sent with that
     * empty value.
     */
    private String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        initViews();
        // hasExtra only proves the key exists; an extra stored as null would still make mobile
        // null.
        if (getIntent().hasExtra("mobile")) {
            mobile = getIntent().getStringExtra("mobile");
        }
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckValidations();
            }
        });
        txt_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cd.isConnectingToInternet()) {
                    getResendOtpApi();
                } else {
                    Common.showNetworkFailureAlert(OTPActivity.this);
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        edt_otp = findViewById(R.id.edt_otp);
        btn_submit = findViewById(R.id.btn_submit);
        txt_resend = findViewById(R.id.txt_resend);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        cd = new ConnectionDetector(getApplicationContext());
        common = new Common();
        // Needs initViews to run before any click can reach a request, since both requests call
        // show on this dialog.
        progressDialog = common.getProgressDialog(OTPActivity.this);
        title.setText("Verify OTP");
    }

    private void CheckValidations() {
        // Trimming first means a code of only spaces is rejected as empty.
        if (edt_otp.getText().toString().trim().equals("")) {
            Common.showErrorToast(OTPActivity.this, "Please enter OTP");
        } else if (cd.isConnectingToInternet()) {
            // The trimmed code is sent, so spaces typed around it do not change the match.
            getMatchCodeApi(edt_otp.getText().toString().trim());
        } else {
            Common.showNetworkFailureAlert(OTPActivity.this);
        }
    }

    private void getMatchCodeApi(final String code) {
        progressDialog.show();
        // subscribeOn moves the network call off the main thread, and observeOn brings onNext,
        // onError and onComplete back to it, so the toasts and startActivity calls below touch the
        // UI on the correct thread.
        ApiClient.getRetrofit().create(ApiInterface.class).getmatchCodeForReset(mobile, code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseClass>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseClass rc) {
                        // The dialog is closed before any toast or navigation; onComplete checks
                        // again, and by then isShowing is false.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Unboxes the Boolean, so the response must contain "success".
                        if (rc.getSuccess()) {
                            if (rc.getMessage() != null && !TextUtils.isEmpty(rc.getMessage()))
                                Common.showToast(OTPActivity.this, rc.getMessage());
                            Intent i = new Intent(OTPActivity.this, ResetPasswordActivity.class);
                            i.putExtra("token", rc.getToken());
                            // The typed code is passed along with the token so the reset screen
                            // has both values; this screen is not finished, so Back from the reset
                            // screen returns here.
                            i.putExtra("code", code);
                            startActivity(i);
                        } else {
                            // A wrong code shows the server's message as a long toast and leaves
                            // the user on this screen to try again.
                            if (rc.getMessage() != null && !TextUtils.isEmpty(rc.getMessage()))
                                Common.showErrorToast(OTPActivity.this, rc.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Failures are only logged; the user sees the dialog close with no
                        // message.
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {
                        // For a single-reply call this runs after onNext, so the dismiss here does
                        // nothing; it matters only when the stream ends without a value.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Resends to the same number from the extra; the typed code is not sent and the field is not
     * cleared.
     */
    private void getResendOtpApi() {
        progressDialog.show();
        ApiClient.getRetrofit().create(ApiInterface.class).getResendotp(mobile)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseClass>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseClass rc) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Nothing is shown when the message is empty; otherwise the success flag
                        // chooses a short normal toast or a long error toast.
                        if (rc.getMessage() != null && !TextUtils.isEmpty(rc.getMessage())) {
                            if (rc.getSuccess())
                                Common.showToast(OTPActivity.this, rc.getMessage());
                            else
                                Common.showErrorToast(OTPActivity.this, rc.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.e("ERROR", String.valueOf(e.getMessage()));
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
