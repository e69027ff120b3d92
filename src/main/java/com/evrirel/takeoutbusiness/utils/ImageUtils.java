/*
 * Reads a whole file into memory and returns it as Base64 text.
 */
package com.evrirel.takeoutbusiness.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * The image file as Base64 text ("" when it cannot be read).
     */
    public static String bitmapToString(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads 8 KB at a time until read returns -1, so a file of any size is copied in full.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // NO_WRAP returns one line with no line breaks.
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            // A missing file ends here too, since FileNotFoundException is a kind of IOException.
            return "";
        }
    }
}
