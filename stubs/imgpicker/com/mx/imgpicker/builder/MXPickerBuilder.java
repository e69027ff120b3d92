// Replaces MXPickerBuilder of the image picker (com.mx.imgpicker): the picker screen's intent and its result.
package com.mx.imgpicker.builder;

import android.content.Context;
import android.content.Intent;

import com.mx.imgpicker.MXPickerActivity;
import com.mx.imgpicker.models.MXPickerType;

import java.util.ArrayList;
import java.util.List;

public class MXPickerBuilder {
    private int maxSize = 1;
    private boolean cameraEnable;

    // Image is the only type, so there is nothing to keep.
    public MXPickerBuilder setType(MXPickerType type) {
        return this;
    }

    public MXPickerBuilder setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public MXPickerBuilder setCameraEnable(boolean cameraEnable) {
        this.cameraEnable = cameraEnable;
        return this;
    }

    public Intent createIntent(Context context) {
        return new Intent(context, MXPickerActivity.class)
                .putExtra(MXPickerActivity.EXTRA_MAX_SIZE, maxSize)
                .putExtra(MXPickerActivity.EXTRA_CAMERA, cameraEnable);
    }

    public static List<String> getPickerResult(Intent data) {
        List<String> paths = data == null ? null : data.getStringArrayListExtra(MXPickerActivity.EXTRA_RESULT);
        return paths == null ? new ArrayList<>() : paths;
    }
}
