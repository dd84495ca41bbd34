/*
 * Stand-in for the crop screen of com.theartofdev.edmodo.cropper (not served by the registries).
 * Shows the image from EXTRA_SOURCE, or asks for one (ACTION_GET_CONTENT, image/*) when there is
 * none; its button crops the image to the centred EXTRA_ASPECT_X:EXTRA_ASPECT_Y frame (the whole
 * image when no aspect is given), writes it as JPEG to EXTRA_OUTPUT and returns that file's Uri.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    public static final String EXTRA_SOURCE = "crop_source";
    public static final String EXTRA_OUTPUT = "crop_output";
    public static final String EXTRA_ASPECT_X = "crop_aspect_x";
    public static final String EXTRA_ASPECT_Y = "crop_aspect_y";
    public static final String EXTRA_BUTTON_TITLE = "crop_button_title";
    public static final String EXTRA_FIT_CENTER = "crop_fit_center";
    private static final int PICK_IMAGE = 200;

    private ImageView imageView;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(getIntent().getBooleanExtra(EXTRA_FIT_CENTER, true)
                ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        String title = getIntent().getStringExtra(EXTRA_BUTTON_TITLE);
        crop.setText(title == null ? "Crop" : title);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndReturn();
            }
        });
        root.addView(crop);
        setContentView(root);

        String source = getIntent().getStringExtra(EXTRA_SOURCE);
        if (source != null) {
            show(BitmapFactory.decodeFile(source));
        } else {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            show(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            fail(e);
        }
    }

    private void show(Bitmap picked) {
        if (picked == null) {
            fail(new IllegalArgumentException("The picked file is not an image"));
            return;
        }
        bitmap = picked;
        imageView.setImageBitmap(bitmap);
    }

    private void cropAndReturn() {
        if (bitmap == null) {
            return;
        }
        int aspectX = getIntent().getIntExtra(EXTRA_ASPECT_X, 0);
        int aspectY = getIntent().getIntExtra(EXTRA_ASPECT_Y, 0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Unlike the library's crop screen, which lets the person move and resize the crop frame,
        // this screen always takes the largest centred aspectX:aspectY rectangle. For example, a
        // 1000x600 image at 1:1 gives 600x600 starting at x 200.
        if (aspectX > 0 && aspectY > 0) {
            if (width * aspectY > height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                (bitmap.getHeight() - height) / 2, width, height);
        File output = new File(getIntent().getStringExtra(EXTRA_OUTPUT));
        try (FileOutputStream out = new FileOutputStream(output)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, android.net.Uri.fromFile(output)));
        finish();
    }

    private void fail(Exception e) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, e));
        finish();
    }
}
