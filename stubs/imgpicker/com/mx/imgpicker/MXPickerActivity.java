// Replaces the image picker's screen (com.mx.imgpicker): ticks images of the Pictures folder or takes a camera photo.
package com.mx.imgpicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class MXPickerActivity extends AppCompatActivity {
    public static final String EXTRA_MAX_SIZE = "maxSize";
    public static final String EXTRA_CAMERA = "cameraEnable";
    public static final String EXTRA_RESULT = "pickerResult";

    private final ArrayList<String> checked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int maxSize = getIntent().getIntExtra(EXTRA_MAX_SIZE, 1);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            Button camera = new Button(this);
            camera.setText("拍照");
            // No FileProvider is declared, so the camera returns its picture in the result's "data" extra.
            camera.setOnClickListener(v -> startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1));
            root.addView(camera);
        }
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.toLowerCase().matches(".*\\.(jpg|jpeg|png|webp)"));
        if (files != null) {
            Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            for (File file : files) {
                CheckBox row = new CheckBox(this);
                row.setText(file.getName());
                row.setOnClickListener(v -> {
                    if (!row.isChecked()) {
                        checked.remove(file.getAbsolutePath());
                    } else if (checked.size() < maxSize) {
                        checked.add(file.getAbsolutePath());
                    } else {
                        row.setChecked(false);
                        Toast.makeText(this, "最多选择" + maxSize + "张", Toast.LENGTH_SHORT).show();
                    }
                });
                list.addView(row);
            }
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(v -> finishWith(checked));
        root.addView(ok);
        setContentView(root);
        if (ImagePickerService.activityCallback != null) {
            ImagePickerService.activityCallback.invoke(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Without an output URI the camera hands back only a small thumbnail in that extra, so the
        // file saved here is that thumbnail, unlike the library, which keeps the full-size photo.
        File photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        finishWith(new ArrayList<>(Arrays.asList(photo.getAbsolutePath())));
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        finish();
    }
}
