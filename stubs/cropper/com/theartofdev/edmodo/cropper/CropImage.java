/*
 * Stand-in for the image cropping library com.theartofdev.edmodo.cropper (not served by the
 * registries): only the members the app calls. It opens CropImageActivity, which lets the person
 * pick an image, crops it and returns the cropped file's Uri.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * The result the crop screen returned, or null when it returned nothing.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {
        private CropImageView.ScaleType scaleType = CropImageView.ScaleType.FIT_CENTER;
        private String buttonTitle = "Crop";

        public ActivityBuilder setScaleType(CropImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /**
         * The stand-in crop screen draws no guidelines.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(String title) {
            this.buttonTitle = title;
            return this;
        }

        /**
         * Opens the crop screen with no source, so it asks for an image; the cropped image is
         * written to a new file in the cache.
         */
        public void start(Activity activity) {
            File output = new File(activity.getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(activity, CropImageActivity.class)
                    .putExtra(CropImageActivity.EXTRA_OUTPUT, output.getAbsolutePath())
                    .putExtra(CropImageActivity.EXTRA_BUTTON_TITLE, buttonTitle)
                    .putExtra(CropImageActivity.EXTRA_FIT_CENTER, scaleType == CropImageView.ScaleType.FIT_CENTER);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
