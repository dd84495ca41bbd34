/*
 * Stand-in for com.mikelau.croperino.CroperinoFileUtil (not served by the registries): the one
 * temp image file the crop works on, and the copy of a picked gallery image into it.
 */
package com.mikelau.croperino;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class CroperinoFileUtil {
    private CroperinoFileUtil() {
    }

    public static File getTempFile() {
        return new File(System.getProperty("java.io.tmpdir"), "croperino_temp.jpg");
    }

    public static void newGalleryFile(Intent data, Activity ctx) {
        try (InputStream in = ctx.getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(getTempFile())) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
