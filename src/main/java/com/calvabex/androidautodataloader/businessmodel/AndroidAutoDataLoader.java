package com.calvabex.androidautodataloader.businessmodel;

import android.content.Context;
import android.util.Log;

import com.calvabex.network.NetworkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Loads the Android Auto catalogue (AppConfig.getAndroidAutoUrl, with the user's auth flag) in
 * the background and keeps the last answer in the app's files as android_auto_data.json, so the
 * car's media browser has it without a network.
 */
public class AndroidAutoDataLoader {

    public interface DataListener {
        void onDataLoaded(String data);
    }

    static final String FILE_NAME = "android_auto_data.json";
    private final Context context;

    public AndroidAutoDataLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The listener, which may be null, hears the loaded text, or null when nothing was loaded.
     */
    public void getDataFromServer(final String url, final DataListener listener) {
        new Thread("AndroidAutoDataLoader") {
            @Override
            public void run() {
                String data = NetworkHelper.getDataAsString(url);
                if (data != null) {
                    try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME))) {
                        out.write(data.getBytes(StandardCharsets.UTF_8));
                    } catch (Exception e) {
                        Log.w("AndroidAutoDataLoader", e);
                    }
                }
                if (listener != null) {
                    listener.onDataLoaded(data);
                }
            }
        }.start();
    }
}
