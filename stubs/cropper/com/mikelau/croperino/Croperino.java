/*
 * Stand-in for the image cropping library com.mikelau.croperino (not served by the registries):
 * only the member the app calls. The crop runs on the CropImageActivity stand-in, in place on the
 * given file, and returns under request code 3.
 */
package com.mikelau.croperino;

import android.app.Activity;
import android.content.Intent;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;

public final class Croperino {
    public static final int REQUEST_CROP_PHOTO = 3;

    private Croperino() {
    }

    /**
     * The colours are the crop screen's theme; the plain stand-in screen does not use them.
     */
    public static void runCropImage(File file, Activity ctx, boolean isScalable, int aspectX, int aspectY,
                                    int color, int bgColor) {
        Intent intent = new Intent(ctx, CropImageActivity.class)
                .putExtra(CropImageActivity.EXTRA_SOURCE, file.getAbsolutePath())
                .putExtra(CropImageActivity.EXTRA_OUTPUT, file.getAbsolutePath())
                .putExtra(CropImageActivity.EXTRA_FIT_CENTER, !isScalable)
                .putExtra(CropImageActivity.EXTRA_ASPECT_X, aspectX)
                .putExtra(CropImageActivity.EXTRA_ASPECT_Y, aspectY);
        ctx.startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }
}
