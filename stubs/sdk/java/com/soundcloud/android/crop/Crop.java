package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the android-crop library's Crop builder (the library is not served by any
 * registry). Working replacement: start() opens CropImageActivity, which writes the crop of the
 * source image to the output Uri.
 */
public class Crop {
    public static final int REQUEST_CROP = 7001;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    /** Intent data: the source image. Extras of the request and of the result: */
    public static final String EXTRA_OUTPUT = "output";
    public static final String EXTRA_SQUARE = "square";
    public static final String EXTRA_ERROR = "error";

    private final Intent cropIntent = new Intent();

    private Crop(Uri source, Uri destination) {
        cropIntent.setData(source);
        cropIntent.putExtra(EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        cropIntent.setClass(activity, CropImageActivity.class);
        activity.startActivityForResult(cropIntent, REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }
}
