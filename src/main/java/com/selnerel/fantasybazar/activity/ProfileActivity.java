/*
 * Shows the signed-in user's profile, lets the user edit it and replaces the profile picture.
 * onCreate calls initViews, then getUserFullDetails fetches the user by session id and copies the
 * reply into the session, the text boxes and both spinners. The fields start disabled and only the
 * edit button enables them. The update button sends the boxes' text plus the spinner-tracked state
 * and app type through callgeteditprofileApi. A new picture arrives in onActivityResult from
 * either cropping library, is scaled by getResizedBitmap, shown, JPEG-compressed, Base64-encoded
 * and sent by CalluploadimageApi; every request runs on a new thread and reports back on the main
 * thread.
 */
package com.selnerel.fantasybazar.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.selnerel.fantasybazar.Api.ApiClient;
import com.selnerel.fantasybazar.Api.ApiInterface;
import com.selnerel.fantasybazar.ModelGetSet.ResponseClass;
import com.selnerel.fantasybazar.R;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.ConnectionDetector;
import com.selnerel.fantasybazar.Utils.GlobalVariables;
import com.selnerel.fantasybazar.Utils.UserSessionManager;
import com.selnerel.fantasybazar.adapters.SpinnerAdapter;
import com.mikelau.croperino.Croperino;
import com.mikelau.croperino.CroperinoFileUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class ProfileActivity extends AppCompatActivity {

    private TextView btn_updateprofile;
    private ImageView userImage;
    private EditText edt_name, edt_emailid, edt_mobilenumber, edt_choosepassword;
    private Spinner stateSpinner, selected_fantasyappSpinner;
    private LinearLayout OtherLL, profileLL;
    private UserSessionManager session;
    private ImageView back;
    private GlobalVariables gv;
    private ConnectionDetector cd;
    private Common common;
    /**
     * Created in initViews and used only by getUserFullDetails; the edit call shows Common's own
     * dialog instead.
     */
    Dialog progressDialog;
    /**
     * Written only by the spinner listeners, and these are what the update call sends for state
     * and app type; they stay null until a spinner reports a selection.
     */
    private String str_state, str_fantasytype;
    private TextView title;
    private ImageView btn_edit;
    /**
     * Filled in onCreate from resources; the spinner adapters are built from the same arrays, so a
     * spinner position indexes straight into them.
     */
    private String[] stateAr;
    private String[] fantasyAr;
    private LinearLayout HomeLL;
    private RelativeLayout Home_fabicon;
    private LinearLayout camera_icon;
    private String appid = "";
    /**
     * Holds the last Base64 JPEG built in onActivityResult.
     */
    private String Simage = "";
    /**
     * Handle of the details fetch, kept so onDestroy can cancel it; it stays null if the fetch
     * never subscribed, as when onCreate found no connection.
     */
    private Disposable detailsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Must run first, because cd, common, session, progressDialog and every view used below
        // are assigned there.
        initViews();
        // When offline, only the alert appears, the boxes stay empty and nothing retries later.
        if (cd.isConnectingToInternet()) {
            getUserFullDetails();
        } else {
            common.showNetworkFailureAlert(ProfileActivity.this);
        }
        // Fields start read-only; the btn_edit listener below is the only place that enables them.
        edt_name.setEnabled(false);
        edt_emailid.setEnabled(false);
        edt_mobilenumber.setEnabled(false);
        stateSpinner.setEnabled(false);
        selected_fantasyappSpinner.setEnabled(false);
        btn_updateprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection a tap does nothing and shows no message.
                if (cd.isConnectingToInternet()) {
                    // Name, mobile and email are read from the boxes at tap time, but state and
                    // app type come from the fields the spinner listeners keep, not from the
                    // spinners directly.
                    callgeteditprofileApi(edt_name.getText().toString(), edt_mobilenumber.getText().toString(), edt_emailid.getText().toString(),
                            str_state, str_fantasytype);
                }
            }
        });
        camera_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        // Setting the adapters after the fetch starts is still in time: the fetch delivers its
        // reply by posting to the main thread, which cannot run until onCreate returns, so stateAr
        // and fantasyAr exist when the reply is matched against them.
        stateAr = getResources().getStringArray(R.array.india_states);
        stateSpinner.setAdapter(new SpinnerAdapter(this, stateAr));
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes stateAr because the adapter was built from that same array.
                str_state = stateAr[position];

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        fantasyAr = getResources().getStringArray(R.array.fantasy_application_mostly_used);
        selected_fantasyappSpinner.setAdapter(new SpinnerAdapter(this, fantasyAr));
        selected_fantasyappSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes fantasyAr, as with the state spinner above.
                str_fantasytype = fantasyAr[position];
                Log.e("str_fantasytype", "==" + str_fantasytype);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enables the three boxes and both spinners; nothing in this class disables them
                // again.
                edt_name.setEnabled(true);
                edt_emailid.setEnabled(true);
                edt_mobilenumber.setEnabled(true);
                stateSpinner.setEnabled(true);
                selected_fantasyappSpinner.setEnabled(true);

            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops the details observer from updating views after the activity is gone.
        if (detailsRequest != null) {
            detailsRequest.dispose();
        }
        // Closes the dialog so it does not outlive the activity's window.
        progressDialog.dismiss();
        super.onDestroy();
    }

    public void initViews() {
        OtherLL = findViewById(R.id.otherLL);
        session = new UserSessionManager(getApplicationContext());
        cd = new ConnectionDetector(getApplicationContext());
        // The cast succeeds only when the application object is a GlobalVariables; otherwise it
        // throws ClassCastException.
        gv = (GlobalVariables) getApplicationContext();
        common = new Common();
        // Built here so getUserFullDetails can show it.
        progressDialog = common.getProgressDialog(this);
        btn_edit = findViewById(R.id.btn_edit);
        btn_edit.setVisibility(View.VISIBLE);
        camera_icon = findViewById(R.id.camera_icon);
        userImage = findViewById(R.id.userImage);
        title = findViewById(R.id.title);
        title.setText("Profile");
        back = findViewById(R.id.back);
        edt_name = findViewById(R.id.edt_name);
        edt_mobilenumber = findViewById(R.id.edt_mobilenumber);
        edt_emailid = findViewById(R.id.edt_emailid);
        stateSpinner = findViewById(R.id.stateSpinner);
        selected_fantasyappSpinner = findViewById(R.id.selected_fantasyapp);
        btn_updateprofile = findViewById(R.id.btn_updateprofile);
    }

    /**
     * Fetches the user's full details by session user id, writes them into the session, and fills
     * the boxes, the picture and both spinners.
     */
    public void getUserFullDetails() {
        progressDialog.show();
        ApiInterface apiService =
                ApiClient.getRetrofit().create(ApiInterface.class);
        Observable<List<ResponseClass.getuserfulldetails>> responseObservable = apiService.userFullDetails(session.getUserId());

        // subscribeOn keeps the network request off the main thread; observeOn brings the
        // callbacks back to the main thread so they may touch views.
        responseObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass.getuserfulldetails>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept for onDestroy to dispose.
                        detailsRequest = d;
                    }

                    @Override
                    public void onNext(List<ResponseClass.getuserfulldetails> userDetails) {

                        // Both onNext and onComplete dismiss, so each checks isShowing first.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Only the first element is read, so the reply is expected to hold at
                        // least one; when its success flag is false, nothing is shown besides the
                        // dialog closing.
                        if (userDetails.get(0).getSuccess()) {
                            Log.i("Response is", userDetails.toString());

                            // Session values are overwritten with the server's copy before the
                            // views are filled.
                            session.setEmail(userDetails.get(0).getEmail());
                            session.setName(userDetails.get(0).getUsername());
                            session.setMobile(userDetails.get(0).getMobile());
                            session.setDob(userDetails.get(0).getDob());
                            session.setImage(userDetails.get(0).getImage());
                            session.setTeamName(userDetails.get(0).getTeam());
                            session.setReferalCode(userDetails.get(0).getReferCode());
                            edt_name.setText(userDetails.get(0).getUsername());
                            edt_emailid.setText(userDetails.get(0).getEmail());
                            edt_mobilenumber.setText(userDetails.get(0).getMobile());

                            // Glide shows the avtar drawable while the image loads, then
                            // center-crops the result into userImage.
                            Glide.with(ProfileActivity.this).load(userDetails.get(0).getImage()).centerCrop().placeholder(R.drawable.avtar).into(userImage);

                            // Only a verified value of exactly 1 counts; any other number stores
                            // false.
                            if (userDetails.get(0).getVerified() == 1) {
                                session.setVerified(true);
                            } else {
                                session.setVerified(false);
                            }
                            // Matching ignores case, so a server value in another case still finds
                            // its entry; the loop does not break, so with several matches the last
                            // wins, and with none the selection is left as it was.
                            for (int i = 0; i < stateAr.length; i++) {
                                if (stateAr[i].equalsIgnoreCase(userDetails.get(0).getState())) {
                                    // Changing the selection makes the spinner listener copy the
                                    // entry into str_state, so an update sent without touching the
                                    // spinner carries the server's value.
                                    stateSpinner.setSelection(i);
                                }
                            }
                            for (int i = 0; i < fantasyAr.length; i++) {
                                if (fantasyAr[i].equalsIgnoreCase(userDetails.get(0).getSportstype())) {
                                    selected_fantasyappSpinner.setSelection(i);
                                }
                            }
                            // A deactivated account is logged out and sent to login, clearing
                            // every other activity in the task.
                            if ("deactivated".equals(userDetails.get(0).getActivationStatus())) {
                                session.logoutUser();
                                finishAffinity();
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the boxes keep whatever they held and only a generic toast
                        // appears.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        common.showErrorToast(ProfileActivity.this, "Unable to Connect Try Again...");

                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    //===========================using retrofit and RxJava===========================
    private void callgeteditprofileApi(String name, String mobile, String email, String state, String sportstype) {
        // Uses Common's own dialog rather than progressDialog; each callback below closes it
        // through common.dismissProgressDialog.
        common.showProgressDialog(this);
        ApiInterface apiService =
                ApiClient.getRetrofit().create(ApiInterface.class);
        // The API takes email before mobile, the reverse of this method's own parameters, so the
        // order here must be kept when either list changes.
        Observable<List<ResponseClass>> responseClassObservable = apiService.get_editprofile(session.getUserId(), name, email, mobile, state, sportstype);
        responseClassObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ResponseClass> response) {

                        common.dismissProgressDialog();

                        // Only the first element of the reply is read.
                        if (response.get(0).getSuccess()) {
                            Log.i("Response is", response.toString());
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                common.showToast(ProfileActivity.this, response.get(0).getMessage());
                            }
                            // Home is started before finishAffinity closes this activity and those
                            // beneath it in the task, so Home becomes the screen left after a
                            // successful save.
                            startActivity(new Intent(ProfileActivity.this, HomeActivity.class));
                            finishAffinity();
                        } else {
                            // Fail response
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                // On failure the user stays here with the edited values still in
                                // the boxes.
                                common.showErrorToast(ProfileActivity.this, response.get(0).getMessage());
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network error the dialog closes and the edits stay in place for
                        // another try.
                        common.dismissProgressDialog();
                        Log.e("ERROR", String.valueOf(e.getMessage()));
                        common.showErrorToast(ProfileActivity.this, "Unable to Connect Try Again...");

                    }

                    @Override
                    public void onComplete() {
                        common.dismissProgressDialog();
                    }
                });

    }

    /**
     * Opens the Android Image Cropper with guidelines, fit-center scaling and a crop button titled
     * "Next"; its result comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    void selectImage() {
        CropImage.activity()
                .setScaleType(CropImageView.ScaleType.FIT_CENTER)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropMenuCropButtonTitle("Next")
                .start(this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The result is read before checking resultCode because the error branch below needs
            // it too.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                // The Uri's path is treated as a local file path; if no file is there, only a log
                // line results.
                File mediaFile = new File(resultUri.getPath());
                if (mediaFile.exists()) {
                    // The decoded image is scaled so its longer side becomes 2000 pixels before
                    // being shown.
                    Bitmap bitmap = getResizedBitmap(BitmapFactory.decodeFile(mediaFile.getAbsolutePath()), 2000);
                    userImage.setImageBitmap(bitmap);
                    userImage.setVisibility(View.VISIBLE);
                    Log.i("File Exists", "Exists");

                    // The bitmap is read back from the ImageView, whose drawable setImageBitmap
                    // just set to a BitmapDrawable, so the cast holds.
                    Bitmap shownBitmap = ((BitmapDrawable) userImage.getDrawable()).getBitmap();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG at quality 50, then Base64 with DEFAULT flags, which wraps the text
                    // into lines; the whole string is the upload's payload.
                    shownBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] imageBytes = baos.toByteArray();
                    Simage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    Log.e("Simage", "==" + Simage);
                    // The upload starts after the view is updated, so the new picture stays on
                    // screen even if the upload fails.
                    CalluploadimageApi(Simage);

                } else {
                    Log.i("File Exists", "Not Exists");
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                common.showErrorToast(this, "Could not crop the image: " + error.getMessage());
            }
        }

        // Croperino request codes: 2 = picked from gallery, 1 = taken with camera, 3 = crop finished
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // A gallery pick is first copied into the library's temp file, and that file is
                // then handed to Croperino's cropper.
                CroperinoFileUtil.newGalleryFile(data, this);
                Croperino.runCropImage(CroperinoFileUtil.getTempFile(), this, false, 1, 1, R.color.colorPrimary, R.color.colorOnPrimary);
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera wrote straight to the temp file, so only cropping remains.
                Croperino.runCropImage(CroperinoFileUtil.getTempFile(), this, false, 1, 1, R.color.colorPrimary, R.color.colorOnPrimary);
            }
        }
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // The cropped image replaced the temp file; from here the steps match the
                // CropImage branch above.
                Uri tempUri = Uri.fromFile(CroperinoFileUtil.getTempFile());
                File mediaFile = new File(tempUri.getPath());
                if (mediaFile.exists()) {
                    Bitmap bitmap = getResizedBitmap(BitmapFactory.decodeFile(mediaFile.getAbsolutePath()), 2000);
                    userImage.setImageBitmap(bitmap);
                    userImage.setVisibility(View.VISIBLE);
                    Log.i("File Exists", "Exists");
                    Bitmap shownBitmap = ((BitmapDrawable) userImage.getDrawable()).getBitmap();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    shownBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                    byte[] imageBytes = baos.toByteArray();
                    Simage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                    Log.e("Simage", "==" + Simage);
                    CalluploadimageApi(Simage);
                } else {
                    Log.i("File Exists", "Not Exists");
                }
            }
        }
        if (requestCode == 456) {
            if (resultCode == RESULT_OK) {
                data.getData();
            }
        }


    }

    /**
     * Returns true only when camera, write storage and read storage are all granted; any one
     * missing gives false.
     */
    private boolean checkPermission() {
        int camera = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        int writeStorage = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        return camera == PackageManager.PERMISSION_GRANTED &&
                writeStorage == PackageManager.PERMISSION_GRANTED && readStorage == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Scales so the longer side equals newHeight while keeping the aspect ratio; smaller images
     * are scaled up as well.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight) {
        float aspectRatio = bm.getWidth() /
                (float) bm.getHeight();
        int width;
        int height;
        // the longer side is scaled to newHeight, keeping the aspect ratio
        if (aspectRatio > 1) {
            width = newHeight;
            height = (int) (newHeight / aspectRatio);
        } else {
            height = newHeight;
            width = (int) (newHeight * aspectRatio);
        }
        return Bitmap.createScaledBitmap(
                bm, width, height, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 100, the picker reopens only if all three permissions are now granted;
        // other codes are ignored here.
        switch (requestCode) {
            case 100:
                if (checkPermission()) {
                    selectImage();
                }
                break;

        }
    }

    /**
     * Sends the user id and the Base64 picture without a progress dialog; a reply shows its
     * message as a toast, while a network error is only logged, so the user sees nothing in that
     * case.
     */
    private void CalluploadimageApi(String simage) {

        ApiInterface apiService =
                ApiClient.getRetrofit().create(ApiInterface.class);
        Observable<List<ResponseClass>> responseClassObservable = apiService.get_imageUploadUser(session.getUserId(), simage);

        responseClassObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ResponseClass> response) {

                        // Only the first element of the reply is read; success or failure changes
                        // just which toast style carries the message.
                        if (response.get(0).getSuccess()) {
                            Log.i("Response is", response.toString());
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                common.showToast(ProfileActivity.this, response.get(0).getMessage());
                            }
                        } else {
                            // Fail response
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                common.showErrorToast(ProfileActivity.this, response.get(0).getMessage());
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No toast here, unlike the other two requests, so a failed upload leaves
                        // the new picture shown with no message.
                        Log.e("ERROR", String.valueOf(e.getMessage()));

                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

}
