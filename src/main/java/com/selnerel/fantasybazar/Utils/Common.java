package com.selnerel.fantasybazar.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

/**
 * Toasts, input checks, the network alert and progress dialogs shared by the screens.
 */
public class Common {
    private Dialog progressDialog;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A mobile number is exactly ten digits.
     */
    public static boolean isValidmobile(Context context, String mobile) {
        return mobile.matches("[0-9]{10}");
    }

    public static boolean isValidEmail(Context context, String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void showNetworkFailureAlert(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Internet connection");
        builder.setMessage("Please check your internet connection");
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * A plain progress dialog that the user cannot cancel; the caller shows and dismisses it.
     */
    public Dialog getProgressDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }

    public void showProgressDialog(Context context) {
        dismissProgressDialog();
        progressDialog = getProgressDialog(context);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the installed app, or the link to its APK when it is not installed.
     */
    public void openApp(Context context, String packageName, String apkLink) {
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkLink));
        }
        context.startActivity(intent);
    }
}
