/*
 * Registration screen: it collects name, mobile number, email, password, state and most-used
 * fantasy app, checks them in a fixed order in CheckValidations, and only then calls
 * getRegisterApi. That method posts the data through the shared Retrofit client on a new thread
 * and handles the reply on the main thread. The two spinners write their current choice into
 * str_state and str_fantasytype, which the validation reads later. The progress dialog is shown
 * before the request and dismissed from whichever callback arrives. The subscription handle is
 * kept in request so onDestroy can dispose it, and a successful reply opens the login screen and
 * closes this one.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.selnerel.fantasybazar.adapters.SpinnerAdapter;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RegisterActivity extends AppCompatActivity {

    private TextView btn_register;
    private EditText edt_name,edt_mobilenumber,edt_emailid,edt_choosepassword;
    private LinearLayout login_layout;
    private Common common;
    private GlobalVariables gv;
    private MainActivity ma;
    /**
     * Built once in initViews and reused for every request; getRegisterApi shows it, and the
     * observer callbacks and onDestroy dismiss it.
     */
    Dialog progressDialog;
    /**
     * Set in onSubscribe; disposing it in onDestroy stops a late reply from reaching the callbacks
     * of a destroyed screen.
     */
    private Disposable request;
    private ConnectionDetector cd;
    /**
     * True while the password is shown as plain text; flipped on each tap of the eye icon.
     */
    boolean seePass=false;
    private UserSessionManager session;
    private Spinner stateSpinner,selected_fantasyappSpinner;
    private String[] stateAr,fantasyAr;
    /**
     * Current spinner selections, updated on every selection change and compared against the
     * placeholder entries in CheckValidations.
     */
    private String str_state,str_fantasytype;
    private String appid="";
    private ImageView seePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initViews must run before the listeners below are attached, since it assigns the views
        // they use.
        initViews();

        seePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between masked and plain text; the eye-open icon marks the masked state
                // and eye-close the visible one.
                if (seePass) {
                    edt_choosepassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seePass = false;
                    seePassword.setImageResource(R.drawable.eyeopen);
                } else {
                    edt_choosepassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seePass = true;
                    seePassword.setImageResource(R.drawable.eyeclose);
                }
            }
        });

        login_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
                // Starts login on top of this screen without finishing it, so back returns here.
                startActivity(loginIntent);
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckValidations();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // request is only set once a call has been subscribed, so it is null if the user never
        // submitted.
        if (request != null) {
            request.dispose();
        }
        progressDialog.dismiss();
        super.onDestroy();
    }

    private void initViews() {
        btn_register=findViewById(R.id.btn_register);
        edt_name=findViewById(R.id.edt_name);
        edt_mobilenumber=findViewById(R.id.edt_mobilenumber);
        edt_emailid=findViewById(R.id.edt_emailid);
        edt_choosepassword=findViewById(R.id.edt_choosepassword);
        login_layout=findViewById(R.id.login_layout);
        stateSpinner=findViewById(R.id.stateSpinner);
        selected_fantasyappSpinner=findViewById(R.id.selected_fantasyapp);
        seePassword=findViewById(R.id.seePassword);
        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(getApplicationContext());
        common=new Common();
        // The dialog is created here, before any click can reach getRegisterApi, so show() always
        // has an instance.
        progressDialog = common.getProgressDialog(RegisterActivity.this);

        stateAr = getResources().getStringArray(R.array.india_states);

        stateSpinner.setAdapter(new SpinnerAdapter(this, stateAr));
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same array that feeds the adapter, so the stored text
                // matches the visible entry.
                str_state=stateAr[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fantasyAr = getResources().getStringArray(R.array.fantasy_application_mostly_used);

        selected_fantasyappSpinner.setAdapter(new SpinnerAdapter(RegisterActivity.this, fantasyAr));
        selected_fantasyappSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                str_fantasytype=fantasyAr[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }
    
    /**
     * Shows the progress dialog, builds the API service and subscribes. Network work runs on a new
     * thread and results are observed on the main thread, so the callbacks can touch views and
     * start activities.
     */
    private void getRegisterApi(String name, String email, String mobilenumber, String password,String fantasytype,String state,String appid) {
        progressDialog.show();
        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        Observable<List<ResponseClass>> call = apiService.getTempRegister(email,mobilenumber,name,fantasytype,state,password,appid);

        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<com.selnerel.fantasybazar.ModelGetSet.ResponseClass>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        request = d;
                    }

                    @Override
                    public void onNext(@NonNull List<ResponseClass> response) {
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        // Only the first element of the reply list is read; its success flag
                        // decides between moving on to login and staying with an error message.
                        if (response.get(0).getSuccess()) {
                            // The toast is skipped when the server sends a null or empty message,
                            // but navigation still happens.
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                Common.showToast(RegisterActivity.this, response.get(0).getMessage());
                            }

                            Intent loginActivity = new Intent(RegisterActivity.this, LoginActivity.class);
                            startActivity(loginActivity);
                            // Finishing removes the form from the back stack, so back from login
                            // does not reopen it.
                            finish();
                            
                        } else {
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                Common.showErrorToast(RegisterActivity.this, response.get(0).getMessage());
                            }
                            
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        Common.showErrorToast(RegisterActivity.this, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        // The dismiss is guarded by isShowing because onNext has normally closed
                        // the dialog already.
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }

                    }
                });

    }

    /**
     * Checks run top to bottom and stop at the first failure, so only one error toast shows per
     * tap. For example, an empty mobile number is reported even if the email is also blank. The
     * request is sent only when every check passes and a connection is present.
     */
    public void CheckValidations(){
        if (edt_mobilenumber.getText().toString().equals("")){
            Common.showErrorToast(RegisterActivity.this,"Please enter mobile number first");
        }else if (!Common.isValidmobile(RegisterActivity.this,edt_mobilenumber.getText().toString())) {
            Common.showErrorToast(RegisterActivity.this, "Please enter valid mobile numbe");
        }else if (edt_emailid.getText().toString().equals("")){
            Common.showErrorToast(RegisterActivity.this,"Please enter your email");
        }else if (!Common.isValidEmail(RegisterActivity.this,edt_emailid.getText().toString())) {
            Common.showErrorToast(RegisterActivity.this, "Please enter valid email");
        }else if (edt_choosepassword.getText().toString().trim().length()  < 4){
            Common.showErrorToast(RegisterActivity.this,"Please enter valid password with at least 4 characters");
        }else if (str_state.equals("Select State")){
            Common.showErrorToast(RegisterActivity.this,"Please select your state");
        }else if (str_fantasytype.equals("Fantasy Application mostly used")){
            Common.showErrorToast(RegisterActivity.this,"Please select Fantasy Application mostly used");
        }else if (cd.isConnectingToInternet()) {
            Log.e("email", "==" + edt_emailid.getText().toString().trim());
            // All text fields are trimmed before sending; the spinner values and appid are sent as
            // stored.
            getRegisterApi(edt_name.getText().toString().trim(),edt_emailid.getText().toString().trim(),edt_mobilenumber.getText().toString().trim(),edt_choosepassword.getText().toString().trim(),
                    str_fantasytype,str_state,appid);
        }else {
            Common.showNetworkFailureAlert(RegisterActivity.this);
        }
    }

}
