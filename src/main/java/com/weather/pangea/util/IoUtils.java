package com.weather.pangea.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for reading resources.
 */
public final class IoUtils {

    private static final int BUFFER_SIZE = 4096;

    private IoUtils() {
        // static helpers only
    }

    /**
     * @return the whole raw resource read as UTF-8 text
     * @throws IOException if the resource cannot be read
     */
    public static String loadRawFile(Context context, int resourceId) throws IOException {
        try (InputStream input = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
