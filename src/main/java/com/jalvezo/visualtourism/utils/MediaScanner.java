package com.jalvezo.visualtourism.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes saved files visible to the gallery through MediaScannerConnection. Given a folder, it
 * scans the files in it (the scanner itself does not go into folders).
 */
public class MediaScanner {

    private final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    public void scanFile(File file, String mimeType) {
        List<String> paths = new ArrayList<>();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile()) {
                        paths.add(f.getAbsolutePath());
                    }
                }
            }
        } else {
            paths.add(file.getAbsolutePath());
        }
        String[] mimeTypes = new String[paths.size()];
        for (int i = 0; i < mimeTypes.length; i++) {
            mimeTypes[i] = mimeType;
        }
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), mimeTypes, null);
    }
}
