/*
 * Collects an expert's match analysis and posts it to the server. Choosing a sport sets sports_id
 * and calls getMatchNameApi, which fills the match spinner; picking a server match sets matchid. A
 * cropped image is resized, JPEG-compressed and base64-encoded into Simage. On submit, the entered
 * texts are read together with whatever sports_id, matchid and Simage hold at that moment. Both
 * network calls share progressDialog and register with requests, and onDestroy clears requests.
 */
package com.selnerel.fantasybazar.activity;

import android.Manifest;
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
import com.selnerel.fantasybazar.adapters.SpinnerAdapter_small;
import com.mikelau.croperino.Croperino;
import com.mikelau.croperino.CroperinoFileUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen state is held in fields that listeners and activity results write, and that the
 * submit handler reads later, so the order of user actions decides what is sent.
 */
public class ExpertAnalysisFormActivity extends AppCompatActivity {

    private ImageView profileImage, back;
    private TextView title, submit_expert_analysis, btn_submit;
    private ConnectionDetector cd;
    private GlobalVariables gv;
    private UserSessionManager session;
    private Common common;
    private ImageView userImage;
    private Spinner sportsSpinner, matchnameSpinner;
    /**
     * Created in initViews, shown by each request and dismissed by its callbacks. It is dismissed
     * once more in onDestroy.
     */
    Dialog progressDialog;
    /**
     * Holds the subscriptions of both API calls, so clearing it in onDestroy disposes them and
     * their callbacks no longer reach views of the destroyed screen.
     */
    private final CompositeDisposable requests = new CompositeDisposable();

    private EditText edt_fantasyExpertName, edt_youtubelink, edt_matchdetailedanalysis, edt_telegram_link;
    private LinearLayout camera_icon;

    /**
     * Starts as declared and is replaced only after a crop result decodes successfully. The submit
     * call sends it unchanged.
     */
    private String Simage = "";
    /**
     * str_sports mirrors the sport spinner. str_matchname is set only by the local fallback list
     * and is not passed to the submit call.
     */
    private String str_sports, str_matchname;

    private String[] sportsAr;
    private String[] localMatchnameAr;

    /**
     * sports_id starts at 1 and is only overwritten by a recognised sport name. matchid is 0
     * until a match from the server list of the current sport is selected.
     */
    private int sports_id = 1, matchid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expert_analysis_form);
        // This must run before the adapters and listeners are set, because it assigns the spinners
        // and the progress dialog that the first getMatchNameApi call shows.
        initViews();

        sportsAr = getResources().getStringArray(R.array.Sports);
        SpinnerAdapter sportsAdapter = new SpinnerAdapter(ExpertAnalysisFormActivity.this, sportsAr);
        sportsSpinner.setAdapter(sportsAdapter);
        // The spinner also reports its initial selection once laid out, so the match list for the
        // first sport loads without a tap.
        sportsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each name is tested separately, so a name matching none of the four keeps the
                // previous sports_id. For example, "Football" sets 2, and the request is then made
                // for sport 2.
                str_sports = sportsAr[position];

                if (str_sports.equalsIgnoreCase("CRICKET")) {
                    sports_id = 1;
                }
                if (str_sports.equalsIgnoreCase("FOOTBALL")) {
                    sports_id = 2;
                }
                if (str_sports.equalsIgnoreCase("BASKETBALL")) {
                    sports_id = 3;
                }
                if (str_sports.equalsIgnoreCase("KABADDI")) {
                    sports_id = 4;
                }
                getMatchNameApi(sports_id);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        camera_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();

            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the expert name is required, so the form can be sent with empty links,
                // matchid 0 or no image. When the device is offline the click does nothing and
                // shows no message.
                if (edt_fantasyExpertName.getText().toString().equals("")) {
                    common.showErrorToast(ExpertAnalysisFormActivity.this, "Please enter Expert Name");
                } else {
                    if (cd.isConnectingToInternet()) {
                        fantasy_expert_analysis(edt_fantasyExpertName.getText().toString(),
                                edt_youtubelink.getText().toString(),
                                edt_matchdetailedanalysis.getText().toString(), Simage, sports_id, matchid,
                                edt_telegram_link.getText().toString());
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing pending requests first stops onNext from touching the dialog or spinner after
        // the screen is gone.
        requests.clear();
        progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Binds the views and creates the helpers and progress dialog that the rest of the class uses.
     * It hides submit_expert_analysis and sets the back arrow to close the screen.
     */
    private void initViews() {
        profileImage = findViewById(R.id.profileImage);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        submit_expert_analysis = findViewById(R.id.submit_expert_analysis);
        sportsSpinner = findViewById(R.id.sportsSpinner);
        matchnameSpinner = findViewById(R.id.matchnameSpinner);
        camera_icon = findViewById(R.id.camera_icon);
        userImage = findViewById(R.id.userImage);
        edt_fantasyExpertName = findViewById(R.id.edt_fantasyExpertName);
        edt_youtubelink = findViewById(R.id.edt_youtubelink);
        edt_matchdetailedanalysis = findViewById(R.id.edt_matchdetailedanalysis);
        btn_submit = findViewById(R.id.btn_submit);
        edt_telegram_link = findViewById(R.id.edt_telegram_link);


        cd = new ConnectionDetector(getApplicationContext());
        gv = (GlobalVariables) getApplicationContext();
        session = new UserSessionManager(getApplicationContext());
        common = new Common();
        submit_expert_analysis.setVisibility(View.GONE);
        progressDialog = common.getProgressDialog(ExpertAnalysisFormActivity.this);

        title.setText("Fantasy Expert Form");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Opens the cropper with guidelines and a "Next" button. The cropped image comes back to
     * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    void selectImage() {

        CropImage.activity()
                .setScaleType(CropImageView.ScaleType.FIT_CENTER)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropMenuCropButtonTitle("Next")
                .start(ExpertAnalysisFormActivity.this);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The result Uri is turned into a File through its path, so only a Uri that has a
                // file path can pass the exists check.
                File file = new File(resultUri.getPath());


                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // Both this branch and Croperino case 3 limit the longer side to 2000 px. For
                    // example, a 4000x3000 crop becomes 2000x1500.
                    Bitmap resizedBitmap = getResizedBitmap(bitmap, 2000);

                    userImage.setImageBitmap(resizedBitmap);
                    userImage.setVisibility(View.VISIBLE);


                    Log.i("File Exists", "Exists");

                    // Reads back the bitmap just placed in the ImageView, which is resizedBitmap,
                    // so the encoded image is the resized one.
                    Bitmap btm = ((BitmapDrawable) userImage.getDrawable()).getBitmap();

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Quality 50 trades detail for a smaller upload, and the base64 text grows by
                    // about a third over these bytes.
                    btm.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    byte[] byteArray = stream.toByteArray();
                    // Base64.DEFAULT breaks the output into lines, and the string is sent with
                    // those line breaks.
                    Simage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    Log.e("Simage", "==" + Simage);
                } else {
                    Log.i("File Exists", "Not Exists");
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Shows the cropper's error message and leaves Simage as it was.
                Exception error = result.getError();
                common.showErrorToast(this, "Could not crop the image: " + error.getMessage());
            }
        }
        // Croperino flow. Cases 1 and 2 hand the shared temp file to the crop screen, and case 2
        // first copies the returned gallery data into it. Case 3 reads the cropped temp file and
        // encodes it as the crop-screen branch above does.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), this, false, 1, 1, R.color.colorPrimary, R.color.colorOnPrimary);
                }

                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    CroperinoFileUtil.newGalleryFile(data, this);

                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(), this, false, 1, 1, R.color.colorPrimary, R.color.colorOnPrimary);
                }

                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    Uri uri = Uri.fromFile(CroperinoFileUtil.getTempFile());
                    File file = new File(uri.getPath());
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        Bitmap resizedBitmap = getResizedBitmap(bitmap, 2000);

                        userImage.setImageBitmap(resizedBitmap);
                        userImage.setVisibility(View.VISIBLE);

                        Log.i("File Exists", "Exists");

                        Bitmap btm = ((BitmapDrawable) userImage.getDrawable()).getBitmap();

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        btm.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        byte[] byteArray = stream.toByteArray();
                        Simage = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        Log.e("Simage", "==" + Simage);
                    } else {
                        Log.i("File Exists", "Not Exists");
                    }
                }

                break;

        }
        if (requestCode == 456) {
            if (resultCode == RESULT_OK) {
                data.getData();
            }
        }
    }

    /**
     * Returns true only when camera, write-storage and read-storage access are all granted. Its
     * only caller here is the result for request 100.
     */
    private boolean checkPermission() {
        int camera = getApplicationContext().checkCallingOrSelfPermission(android.Manifest.permission.CAMERA);
        int writeStorage = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStorage = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);


        return camera == PackageManager.PERMISSION_GRANTED
                && writeStorage == PackageManager.PERMISSION_GRANTED
                && readStorage == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Scales the longer side to maxSize and keeps the aspect ratio, which also enlarges small
     * images. A 3000x4000 image has ratio 0.75 and becomes 1500x2000, and a 500x400 image becomes
     * 2000x1600. A square image takes the else branch and becomes 2000x2000.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float) width / height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Once all three permissions are granted, image selection starts again. Otherwise
            // nothing happens.
            case 100:
                if (checkPermission()) {
                    selectImage();
                }
                break;
        }
    }


    /**
     * Loads match names for a sport. The progress dialog shown here is dismissed in onNext,
     * onError or onComplete.
     */
    private void getMatchNameApi(final int sportstype) {
        // Reset on every sport change, so a match id from the previous sport is never submitted
        // with the new sports_id.
        matchid = 0;
        progressDialog.show();
        ApiInterface apiService =
                ApiClient.getRetrofit().create(ApiInterface.class);
        // The request carries the session user id and the chosen sport id. The subscription runs
        // on a new thread and delivers results on the main thread, where the spinner is updated.
        Observable<List<ResponseClass>> observable = apiService.get_matchSportType(session.getUserId(), sportstype);
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering here lets onDestroy cancel a load that is still running.
                        requests.add(d);
                    }

                    @Override
                    public void onNext(List<ResponseClass> response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Only the first response element is read. When its match list is empty,
                        // the local MatchName array is shown instead. Picking from it sets only
                        // str_matchname, so matchid stays 0.
                        if (!response.get(0).getMatchname().isEmpty()) {
                            ArrayList<String> matchnamelist = new ArrayList<>();
                            // Kept final so the selection listener can map a spinner position back
                            // to its match id.
                            List<ResponseClass.getMatchName> finalMatchnamelist = response.get(0).getMatchname();
                            if (finalMatchnamelist.size() > 0) {
                                String[] matchnameAr = new String[finalMatchnamelist.size()];

                                // The names are copied in list order, so position i in the spinner
                                // matches element i of finalMatchnamelist.
                                for (int i = 0; i < finalMatchnamelist.size(); i++) {
                                    matchnameAr[i] = finalMatchnamelist.get(i).getMatchname();
                                }
                                SpinnerAdapter_small matchnameAdapter = new SpinnerAdapter_small(ExpertAnalysisFormActivity.this, matchnameAr);
                                matchnameSpinner.setAdapter(matchnameAdapter);
                                matchnameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // matchid changes only here, on a selection from the
                                        // server list.
                                        matchid = finalMatchnamelist.get(position).getMatchid();

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                });


                            }
                        } else {
                            localMatchnameAr = getResources().getStringArray(R.array.MatchName);
                            SpinnerAdapter matchnameAdapter = new SpinnerAdapter(ExpertAnalysisFormActivity.this, localMatchnameAr);
                            matchnameSpinner.setAdapter(matchnameAdapter);
                            matchnameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    str_matchname = localMatchnameAr[position];
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.e("error", String.valueOf(e.getMessage()));
                        // Clearing the adapter removes any match list left from the previous
                        // sport, and matchid stays 0 from the reset above.
                        matchnameSpinner.setAdapter(null);
                        common.showErrorToast(ExpertAnalysisFormActivity.this, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });


    }

    /**
     * Posts the analysis with the current user id. On success it dismisses the dialog, shows any
     * non-empty server message and closes the screen. On failure only a non-empty message is
     * shown, and onComplete dismisses the dialog.
     */
    private void fantasy_expert_analysis(String name, String youtubelink, String matchanalysis, String image, int sports_id, int matchID, String telegramlink) {
        // The dialog stays visible until a callback below dismisses it, which blocks repeat taps
        // on submit.
        progressDialog.show();

        ApiInterface apiService =
                ApiClient.getRetrofit().create(ApiInterface.class);
        // The argument order follows get_fantasy_expert_analysis: user id, sport, name, match,
        // analysis, YouTube link, image, Telegram link.
        Observable<List<ResponseClass>> observable = apiService.get_fantasy_expert_analysis(session.getUserId(), sports_id, name, matchID, matchanalysis, youtubelink, image,telegramlink);
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ResponseClass>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added to requests so that leaving the screen disposes the pending post.
                        requests.add(d);
                    }

                    @Override
                    public void onNext(List<ResponseClass> response) {
                        // Only the first element of the response list decides the outcome.
                        boolean Success = response.get(0).getSuccess();
                        if (Success) {

                            // The dialog is dismissed before finish so that it is not left
                            // attached to the closing activity.
                            progressDialog.dismiss();
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                common.showToast(ExpertAnalysisFormActivity.this, response.get(0).getMessage());
                            }
                            finish();

                        } else {
                            if (response.get(0).getMessage() != null && !TextUtils.isEmpty(response.get(0).getMessage())) {
                                common.showErrorToast(ExpertAnalysisFormActivity.this, response.get(0).getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse failure a fixed message is shown and the form
                        // keeps its contents for another try.
                        progressDialog.dismiss();
                        common.showErrorToast(ExpertAnalysisFormActivity.this, "Unable to Connect Try Again...");
                    }

                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }
                });
    }

}
