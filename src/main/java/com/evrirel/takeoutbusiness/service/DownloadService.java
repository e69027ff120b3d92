/*
 * Each start runs a new thread that streams the url into a file named after version in the app's
 * files directory. It posts a ProgressChangeEvent per chunk read and an InstallApkEvent with the
 * absolute path when the stream ends; MainActivity receives both. An exception is only printed and
 * no install event follows. Either way the thread stops its own start id at the end.
 */
package com.evrirel.takeoutbusiness.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrirel.takeoutbusiness.event.InstallApkEvent;
import com.evrirel.takeoutbusiness.event.ProgressChangeEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk (extras url, version) into the app's files, posting progress and then the saved path.
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        int version = intent.getIntExtra("version", 0);
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // getContentLength returns -1 when the server gives no length, and that value is
                // posted as the total unchanged.
                int total = connection.getContentLength();
                // The name depends only on version, so version 12 always writes update_12.apk and
                // a new download replaces an older file with that name.
                File file = new File(getFilesDir(), "update_" + version + ".apk");
                InputStream in = connection.getInputStream();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len, current = 0;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    // One event is posted per read, and a read may return fewer than 8192 bytes,
                    // so current grows in uneven steps.
                    EventBus.getDefault().post(new ProgressChangeEvent(total, current));
                }
                out.close();
                in.close();
                EventBus.getDefault().post(new InstallApkEvent(file.getAbsolutePath()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // stopSelf(startId) stops the service only if no later start has arrived, so a newer
            // download keeps it running.
            stopSelf(startId);
        }).start();
        // The service is not restarted with a null intent if the system kills it.
        return START_NOT_STICKY;
    }
}
