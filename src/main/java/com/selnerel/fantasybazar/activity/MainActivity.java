/*
 * Launcher that shows no layout of its own and only decides where to go. It asks the server for
 * the current version through a Retrofit Call. The callbacks run on the main thread through
 * ApiClient's callback executor, so they can show dialogs and start activities directly. Any
 * result except a newer version leads to openNextScreen, which picks home or login from the stored
 * session and then closes this screen.
 */
package com.selnerel.fantasybazar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selnerel.fantasybazar.Api.ApiClient;
import com.selnerel.fantasybazar.Api.ApiInterface;
import com.selnerel.fantasybazar.BuildConfig;
import com.selnerel.fantasybazar.ModelGetSet.VersionGetSet;
import com.selnerel.fantasybazar.Utils.Common;
import com.selnerel.fantasybazar.Utils.UserSessionManager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher. Checks the app version first: a newer one on the server asks for an update,
 * otherwise (and when the check fails) it opens home for a logged-in session, else login.
 */
public class MainActivity extends AppCompatActivity {
    private UserSessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context keeps the session object from holding a reference to this
        // activity.
        session = new UserSessionManager(getApplicationContext());
        checkVersion();
    }

    private void checkVersion() {
        ApiClient.getRetrofit().create(ApiInterface.class).checkVersion().enqueue(new Callback<ArrayList<VersionGetSet>>() {
            @Override
            public void onResponse(Call<ArrayList<VersionGetSet>> call, Response<ArrayList<VersionGetSet>> response) {
                ArrayList<VersionGetSet> versions = response.body();
                // Only the first element is compared. A null body, which includes non-2xx replies,
                // and an empty list both fall through to the next screen. For example, a server
                // version of 12 against VERSION_CODE 10 shows the dialog, while 10 against 10
                // continues.
                if (versions != null && !versions.isEmpty() && versions.get(0).getVersion() > BuildConfig.VERSION_CODE) {
                    // This activity is not finished on this path, so the app stays on the update
                    // dialog.
                    showUpdateDialog();
                } else {
                    openNextScreen();
                }
            }

            @Override
            public void onFailure(Call<ArrayList<VersionGetSet>> call, Throwable t) {
                // Network or parse failures do not block the user; they are handled as if no
                // update existed.
                openNextScreen();
            }
        });
    }

    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("Update available");
        builder.setMessage("A new version of Fantasy Bazaar is available. Please update to continue.");
        // Not cancelable and with only a positive button, so neither Back nor an outside tap
        // closes the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Opens the store page for this app's own package id, so the link needs no
                    // change between builds.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                } catch (Exception e) {
                    Common.showToast(MainActivity.this, "Unable to Connect Try Again...");
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    private void openNextScreen() {
        if (session.isUserLoggedIn()) {
            startActivity(new Intent(MainActivity.this, HomeActivity.class));
        } else {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
        }
        // finish removes the launcher from the back stack, so Back from home or login does not
        // return to this blank screen.
        finish();
    }
}
