/*
 * Password reset screen: the user types a new password twice, and CheckValidations checks its
 * length, the match between the two fields and the connection. getResetPassword then sends the
 * confirmed password together with the "token" and "code" extras this activity was started with.
 * The reply is handled on the main thread. On success it shows the server message, opens login and
 * finishes every activity in the task; on failure it only shows the error. Each eye icon toggles
 * plain-text display for its own field and keeps its own flag.
 */
package com.selnerel.fantasybazar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ResetPasswordActivity extends AppCompatActivity {


    private TextView btn_changepassword;
    private EditText edt_newpassword,edt_confirmpassword;
    Common common;
    GlobalVariables gv;
    MainActivity ma;
    /**
     * Snapshots of the two fields, taken at the start of each validation.
     */
    String pass,cpass;
    ConnectionDetector cd;

    Dialog progressDialog;
    UserSessionManager session;
    private ImageView seePassword,seenewPassword,seeconfirmPassword;
    /**
     * Each of these flags tracks whether its field is currently shown as plain text.
     */
    boolean seeOldPass=false;
    boolean seePass=false;
    boolean seeComfirmPass=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // initViews runs first because the click listeners rely on the views and dialog it
        // assigns.
        initViews();

        btn_changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckValidations();
            }
        });

        seepasswords();
    }

    /**
     * Wires the eye icons: each tap swaps its field between PasswordTransformationMethod and
     * HideReturnsTransformationMethod and swaps the icon to match.
     */
    private void seepasswords() {
        seenewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seePass){
                    edt_newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seePass=false;
                    seenewPassword.setImageResource(R.drawable.eyeopen);
                }else {
                    edt_newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seePass=true;
                    seenewPassword.setImageResource(R.drawable.eyeclose);
                }
            }
        });
        seeconfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seeComfirmPass){
                    edt_confirmpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seeComfirmPass=false;
                    seeconfirmPassword.setImageResource(R.drawable.eyeopen);
                }else {
                    edt_confirmpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seeComfirmPass=true;
                    seeconfirmPassword.setImageResource(R.drawable.eyeclose);
                }
            }
        });
    }

    private void initViews() {
        edt_newpassword=findViewById(R.id.edt_newpassword);
        edt_confirmpassword=findViewById(R.id.edt_confirmpassword);
        btn_changepassword=findViewById(R.id.btn_changepassword);
        seePassword=findViewById(R.id.seePassword);
        seenewPassword=findViewById(R.id.seenewPassword);
        seeconfirmPassword=findViewById(R.id.seeconfirmPassword);
        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(getApplicationContext());
        ma=new MainActivity();
        common=new Common();
        // The dialog is built once here so getResetPassword can show it on every attempt.
        progressDialog = common.getProgressDialog(ResetPasswordActivity.this);

    }

    /**
     * Checks stop at the first failure, so only one toast shows per tap. The length check counts
     * raw characters without trimming, so four spaces pass it.
     */
    private void CheckValidations() {
        cpass=edt_confirmpassword.getText().toString();
        pass=edt_newpassword.getText().toString();

        if (edt_newpassword.getText().length() < 4){
            Common.showErrorToast(ResetPasswordActivity.this,"Please enter valid password with at least 4 characters");
        }else if (!pass.equals(cpass)){
            Common.showErrorToast(ResetPasswordActivity.this,"Password & Confirm password didn't match");
        }else if (cd.isConnectingToInternet()) {
            getResetPassword();
        }else {
            Common.showErrorToast(ResetPasswordActivity.this, "No Internet Connection");
        }
    }

    /**
     * Reads "token" and "code" from the launching intent's extras, so the screen relies on being
     * started with both. The confirm field is sent as the new password, which equals the first
     * field once validation has passed.
     */
    private void getResetPassword() {
        progressDialog.show();
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        Observable<List<ResponseClass>> call = apiService.getResetPassword(getIntent().getExtras().getString("token"),edt_confirmpassword.getText().toString(),
                getIntent().getExtras().getString("code"));

        // The call runs on a new thread and its callbacks run on the main thread, so they can
        // update views and start activities.
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<com.selnerel.fantasybazar.ModelGetSet.ResponseClass>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull List<ResponseClass> response) {
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        // Only the first element of the reply is inspected; its success flag
                        // decides the outcome.
                        if (response.get(0).getSuccess()) {
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                Common.showToast(ResetPasswordActivity.this, response.get(0).getMessage());
                            }
                        Intent loginActivity = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                        startActivity(loginActivity);
                        // finishAffinity closes this and every earlier activity in the task, so
                        // back from login cannot return to the earlier screens.
                        finishAffinity();
                        }else {
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                Common.showErrorToast(ResetPasswordActivity.this, response.get(0).getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        Common.showErrorToast(ResetPasswordActivity.this, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                });

    }

}
