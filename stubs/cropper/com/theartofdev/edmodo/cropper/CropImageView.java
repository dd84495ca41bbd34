/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (not served by the registries): only
 * the option types the app passes to CropImage.activity().
 */
package com.theartofdev.edmodo.cropper;

public final class CropImageView {
    private CropImageView() {
    }

    public enum ScaleType {
        FIT_CENTER
    }

    public enum Guidelines {
        ON
    }
}
