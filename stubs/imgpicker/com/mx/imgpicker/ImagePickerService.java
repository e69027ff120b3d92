// Replaces ImagePickerService of the image picker (com.mx.imgpicker): the callback run on each picker screen as it opens.
package com.mx.imgpicker;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ImagePickerService {
    static Function1<AppCompatActivity, Unit> activityCallback;

    public static void registerActivityCallback(Function1<AppCompatActivity, Unit> callback) {
        activityCallback = callback;
    }
}
