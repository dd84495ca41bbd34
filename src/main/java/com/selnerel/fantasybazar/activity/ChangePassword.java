/*
 * Lets a signed-in user change their password: three password fields, each with an eye icon that
 * shows or hides its text, and a button that checks the input before calling the change-password
 * API. Checks stop at the first failure: old password empty, new password under 4 characters, new
 * and confirm not matching, then no connection. The request runs on a background thread and its
 * result comes back on the main thread, where a progress dialog is closed and a toast is shown. On
 * success every activity in the task is closed and the login screen is opened, so the user must
 * sign in again.
 */
package com.selnerel.fantasybazar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ChangePassword extends AppCompatActivity {
    private EditText edt_newpassword,edt_confirmpassword;
    private EditText oldpassword;

    Dialog progressDialog;
    private TextView btn_changepassword;
    GlobalVariables gv;
    Common common;
    UserSessionManager session;

    /**
     * Text read from the confirm, new and old fields on the latest button press; only used during
     * validation.
     */
    String opass,cpass,pass;
    ConnectionDetector cd;
    MainActivity ma;
    private ImageView seePassword,seenewPassword,seeconfirmPassword;
    /**
     * Each flag is true while its field shows plain text, and each click flips it.
     */
    boolean seeOldPass=false;
    boolean seePass=false;
    boolean seeComfirmPass=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initViews();
    }

    private void initViews() {
        edt_newpassword=findViewById(R.id.edt_newpassword);
        edt_confirmpassword=findViewById(R.id.edt_confirmpassword);
        oldpassword=findViewById(R.id.edt_oldpassword);
        btn_changepassword=findViewById(R.id.btn_changepassword);
        seePassword=findViewById(R.id.seePassword);
        seenewPassword=findViewById(R.id.seenewPassword);
        seeconfirmPassword=findViewById(R.id.seeconfirmPassword);
        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(getApplicationContext());
        // Filled from the application context, so initViews must run after setContentView and
        // before any click.
        ma=new MainActivity();
        common=new Common();
        progressDialog = common.getProgressDialog(ChangePassword.this);

        btn_changepassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckValidations();
            }
        });

        seepasswords();
    }

    /**
     * Each icon toggles its own field. When a flag is false, a click shows the text and sets the
     * eyeclose icon. When it is true, a click masks the text again and sets the eyeopen icon.
     */
    private void seepasswords() {
        seePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seeOldPass){
                    oldpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seeOldPass=false;
                    seePassword.setImageResource(R.drawable.eyeopen);
                }
                else {
                    // HideReturnsTransformationMethod leaves the characters visible, which is how
                    // the field is unmasked.
                    oldpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seeOldPass=true;
                    seePassword.setImageResource(R.drawable.eyeclose);
                }
            }
        });

        seenewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seePass){
                    edt_newpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seePass=false;
                    seenewPassword.setImageResource(R.drawable.eyeopen);
                }
                else {
                    edt_newpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seePass=true;
                    seenewPassword.setImageResource(R.drawable.eyeclose);
                }
            }
        });

        seeconfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seeComfirmPass){
                    edt_confirmpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seeComfirmPass=false;
                    seeconfirmPassword.setImageResource(R.drawable.eyeopen);
                }
                else {
                    edt_confirmpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seeComfirmPass=true;
                    seeconfirmPassword.setImageResource(R.drawable.eyeclose);
                }
            }
        });
    }

    /**
     * Only the first failed check gives feedback. An empty old password puts an error on that
     * field; the other failures show a toast. For example, old "abc" with new "xyz" stops at the
     * length check, because 3 < 4. The API is called only if every check passes and a connection
     * is found.
     */
    private void CheckValidations() {

        cpass=edt_confirmpassword.getText().toString();
        pass=edt_newpassword.getText().toString();

        opass=oldpassword.getText().toString();
        if(opass.length()<1)
        {
            oldpassword.setError("please enter your old password");
        }
        else if(edt_newpassword.getText().length()<4){
            Common.showErrorToast(ChangePassword.this,"Please enter valid password with at least 4 characters");
        }else if(!pass.equals(cpass)) {
            Common.showErrorToast(ChangePassword.this,"Password & Confirm password didn't match");
        }else if(cd.isConnectingToInternet())
            getChangePasswordApi();

        else
            Common.showErrorToast(ChangePassword.this,"No Internet Connection");

    }

    private void getChangePasswordApi() {
        progressDialog.show();
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);
        // The three field values are read again here, not taken from opass, pass and cpass; the
        // user id comes from the session.
        apiInterface.getChangePassword(session.getUserId(),oldpassword.getText().toString(),edt_newpassword.getText().toString(),edt_confirmpassword.getText().toString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<ResponseClass> resArray) {
                        // On success onNext and then onComplete both run, so each close of the
                        // dialog checks isShowing first.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        // Only the first element of the response list is read; its success flag
                        // picks the branch.
                        if (resArray.get(0).getSuccess()) {
                            // A toast appears only when the server sends a non-empty message;
                            // otherwise the outcome is silent apart from navigation.
                            if (resArray.get(0).getMessage() != null && !TextUtils.isEmpty(resArray.get(0).getMessage()))
                                common.showToast(ChangePassword.this,resArray.get(0).getMessage());

                            startActivity(new Intent(ChangePassword.this, LoginActivity.class));
                            // finishAffinity closes this activity and all those below it in the
                            // task, so Back cannot return to signed-in screens after the change.
                            finishAffinity();

                        } else {
                            if (resArray.get(0).getMessage() != null && !TextUtils.isEmpty(resArray.get(0).getMessage()))
                                common.showErrorToast(ChangePassword.this,resArray.get(0).getMessage());

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        // Any transport or parsing failure gets this fixed message; the server's
                        // message is never shown here.
                        Common.showErrorToast(ChangePassword.this, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });
    }
}
