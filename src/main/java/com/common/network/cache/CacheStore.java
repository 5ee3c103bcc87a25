/*
 * Stores strings as UTF-8 files named by their key, under a CacheStore folder in the app's cache
 * directory. Every method synchronizes on the class, so a put and a get never interleave.
 */
package com.common.network.cache;

import android.content.Context;

import com.common.network.HttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * String cache kept as one file per key in the app's cache folder, so it lasts between runs.
 * init must be called before get and put.
 */
public class CacheStore {

    /**
     * Set once by init; get and put build their file paths from it.
     */
    private static File cacheDir;

    public static synchronized void init(Context context) {
        // Repeated init calls keep the first folder.
        if (cacheDir == null) {
            cacheDir = new File(context.getCacheDir(), "CacheStore");
            cacheDir.mkdirs();
        }
    }

    /**
     * Returns null when the key has no entry or the file can't be read.
     */
    public static synchronized String get(String key) {
        // The key is used as the file name exactly as given.
        File file = new File(cacheDir, key);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(HttpClient.read(new FileInputStream(file)), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static synchronized void put(String key, String value) {
        try {
            // Replaces any earlier entry. An IOException is ignored and put returns normally.
            OutputStream out = new FileOutputStream(new File(cacheDir, key));
            out.write(value.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
        }
    }
}
