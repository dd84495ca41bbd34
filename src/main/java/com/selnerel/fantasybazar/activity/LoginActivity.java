/*
 * Logs a user in by mobile number and password and, on success, fills the local session with
 * profile data before moving on. onCreate wires the controls and then stores the current Firebase
 * instance token in the session, where the login request later reads it. A tap on login runs the
 * input checks and then a login request. A successful login writes an auth key into the session
 * and chains a second request for the full user details. That reply decides whether the user is
 * sent home or logged out again, and in both cases this task's activities are closed.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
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

public class LoginActivity extends AppCompatActivity {

    private TextView btn_login, txt_forgotpassword, btn_registernow;
    private EditText edt_mobilenumber, edt_password;
    private UserSessionManager session;
    Dialog progressDialog;
    private Common common;
    private ConnectionDetector cd;
    private GlobalVariables gv;
    /**
     * False while the password is masked. Each tap on seePassword flips it, along with the
     * transformation method and the eye icon.
     */
    boolean seePass = false;
    private ImageView seePassword;
    private String TokenId = "";
    private LinearLayout login_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();

        seePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (seePass) {
                    edt_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seePass = false;
                    seePassword.setImageResource(R.drawable.eyeopen);
                } else {
                    edt_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seePass = true;
                    seePassword.setImageResource(R.drawable.eyeclose);
                }
            }
        });
        // A tap never sends anything directly; CheckValidations decides whether getLoginApi runs.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckValidations();
            }
        });

        btn_registernow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent registration_intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(registration_intent);
            }
        });

        txt_forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgotpassword_intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(forgotpassword_intent);
            }
        });
        // Puts the token into the session, where getLoginApi reads it when it builds the login
        // request.
        onTokenRefresh();

    }

    /**
     * Reads the current Firebase instance token and stores it both in the session and in TokenId.
     * The login request takes it from the session, not from the field.
     */
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("Error", "Refreshed token received");
        session.setNotificationToken(refreshedToken);
        TokenId = refreshedToken;

    }

    /**
     * The checks run in order and stop at the first failure, each with its own toast: empty
     * mobile, a mobile rejected by Common.isValidmobile, a password shorter than 4 characters,
     * then no connection. For example, once the number is accepted, a password of "abc" (3
     * characters) stops at the third check and sends nothing.
     */
    public void CheckValidations() {
        if (edt_mobilenumber.getText().toString().equals("")) {
            Common.showErrorToast(this, "Please enter mobile number first");
        } else if (!Common.isValidmobile(this, edt_mobilenumber.getText().toString())) {
            Common.showErrorToast(this, "Please enter valid mobile number");
        } else if (edt_password.getText().toString().length() < 4) {
            Common.showErrorToast(this, "Please enter valid password with at least 4 characters");
        } else {
            // The request gets trimmed copies of both fields.
            if (cd.isConnectingToInternet()) {
                getLoginApi(edt_mobilenumber.getText().toString().trim(), edt_password.getText().toString().trim());
            } else {

                Common.showNetworkFailureAlert(LoginActivity.this);
            }
        }
    }

    private void initViews() {
        btn_login = findViewById(R.id.btn_login);
        edt_mobilenumber = findViewById(R.id.edt_mobilenumber);
        edt_password = findViewById(R.id.edt_password);
        seePassword = findViewById(R.id.seePassword);
        txt_forgotpassword = findViewById(R.id.txt_forgotpassword);
        btn_registernow = findViewById(R.id.btn_registernow);
        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(getApplicationContext());
        common = new Common();
        // The same dialog instance serves both requests. Each request shows it, and each of its
        // callbacks dismisses it.
        progressDialog = common.getProgressDialog(this);
    }

    /**
     * The request runs on a new thread and results come back on the main thread. The dialog shown
     * here is dismissed in onNext, onError or onComplete.
     */
    private void getLoginApi(String mobile, String password) {

        progressDialog.show();
        ApiInterface apiinterface = ApiClient.getRetrofit().create(ApiInterface.class);
        // The third argument is the notification token that onTokenRefresh stored in the session.
        apiinterface.loginuser(mobile, password, session.getNotificationToken())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }


                    @Override

                    public void onNext(List<ResponseClass> loginUser) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        // Only the first element of the reply list is read; it carries the success
                        // flag, the message and the auth key.
                        if (loginUser.get(0).getSuccess()) {
                            if (loginUser.get(0).getMessage() != null && !TextUtils.isEmpty(loginUser.get(0).getMessage())) {
                                common.showToast(LoginActivity.this, loginUser.get(0).getMessage());
                            }
                            // The auth key is stored with a "bearer " prefix (key abc becomes
                            // "bearer abc"), together with the mobile number as typed.
                            // getUserFullDetails, which takes the user id from the session, is
                            // called only after this write.
                            session.createUserLoginSession(true, "bearer " + loginUser.get(0).getAuthKey(), edt_mobilenumber.getText().toString());
                            getUserFullDetails();
                        } else {
                            // A failed login leaves the user on this screen. If the server sends
                            // no message, nothing is shown.
                            if (loginUser.get(0).getMessage() != null && !TextUtils.isEmpty(loginUser.get(0).getMessage())) {
                                common.showErrorToast(LoginActivity.this, loginUser.get(0).getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        Common.showErrorToast(LoginActivity.this, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        // onNext may already have dismissed the dialog; the isShowing check turns
                        // the repeat into a no-op.
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });

    }

    private void getUserFullDetails() {

        // Reopens the shared dialog, which the login reply dismissed just before calling here.
        progressDialog.show();
        ApiInterface apiinterface = ApiClient.getRetrofit().create(ApiInterface.class);
        apiinterface.userFullDetails(session.getUserId())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass.getuserfulldetails>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }


                    @Override
                    public void onNext(List<ResponseClass.getuserfulldetails> userDetails) {

                        if (progressDialog.isShowing())
                            progressDialog.dismiss();

                        // If the reply reports no success, nothing is stored or shown and the user
                        // stays on the login screen, already holding the login session.
                        if (userDetails.get(0).getSuccess()) {
                            Log.i("Response is", userDetails.toString());
                            session.setEmail(userDetails.get(0).getEmail());

                            session.setName(userDetails.get(0).getUsername());
                            session.setMobile(userDetails.get(0).getMobile());
                            session.setDob(userDetails.get(0).getDob());
                            session.setImage(userDetails.get(0).getImage());
                            session.setTeamName(userDetails.get(0).getTeam());
                            session.setReferalCode(userDetails.get(0).getReferCode());

                            // Only the value 1 counts as verified; any other number stores false.
                            if (userDetails.get(0).getVerified()==1) {
                                session.setVerified(true);
                            } else {
                                session.setVerified(false);
                            }

                            common.dismissProgressDialog();
                            // A deactivated account is logged out again and gets a fresh login
                            // screen instead of home.
                            if ("deactivated".equals(userDetails.get(0).getActivationStatus())){
                                session.logoutUser();
                            } else {
                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                            }
                            // Runs in both branches. It closes this activity and those below it in
                            // the task, so back from the next screen does not return to login.
                            finishAffinity();




                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        // The login session written earlier stays in place when this request
                        // fails; only a generic toast is shown.
                        Common.showErrorToast(LoginActivity.this, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }
                });
    }
}
