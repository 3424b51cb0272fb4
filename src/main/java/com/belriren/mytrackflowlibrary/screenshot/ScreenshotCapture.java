/*
 * Each call reads the window's current size, so the decor view must already be laid out (a zero
 * width or height makes Bitmap.createBitmap throw), and, as with any view drawing, the call
 * belongs on the thread that owns the view.
 */
package com.belriren.mytrackflowlibrary.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Draws the activity's window into a bitmap and returns it as Base64 PNG text.
 */
public class ScreenshotCapture {
    Activity activity;

    public ScreenshotCapture(Activity activity) {
        this.activity = activity;
    }

    public String captureShot() {
        View view = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
    }
}
