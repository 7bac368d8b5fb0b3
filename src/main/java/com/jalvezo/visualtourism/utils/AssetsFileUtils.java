package com.jalvezo.visualtourism.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies bundled asset folders to external storage, and files from one path to another. The
 * paths given to isPathExist and copyAssetsToSD are relative to the external storage root, e.g.
 * "/Android/data/com.jalvezo.visualtourism/ShortVideo/music".
 */
public class AssetsFileUtils {

    private static AssetsFileUtils instance;
    private final Context context;

    private AssetsFileUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AssetsFileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AssetsFileUtils(context);
        }
        return instance;
    }

    public boolean isPathExist(String path) {
        return new File(Environment.getExternalStorageDirectory() + path).exists();
    }

    /**
     * Copies the asset folder assetDir, with its sub-folders, to sdPath under external storage.
     */
    public void copyAssetsToSD(String assetDir, String sdPath) {
        try {
            copyAssetDir(assetDir, new File(Environment.getExternalStorageDirectory() + sdPath));
        } catch (IOException e) {
            LogF.d("VisualTourism_log", "copyAssetsToSD " + assetDir + " failed: " + e.toString());
        }
    }

    private void copyAssetDir(String assetDir, File dest) throws IOException {
        dest.mkdirs();
        String[] names = context.getAssets().list(assetDir);
        for (String name : names) {
            String child = assetDir + "/" + name;
            String[] sub = context.getAssets().list(child);
            if (sub != null && sub.length > 0) {
                copyAssetDir(child, new File(dest, name));
            } else {
                InputStream in = context.getAssets().open(child);
                copyStream(in, new FileOutputStream(new File(dest, name)));
            }
        }
    }

    /**
     * Copies the file at srcPath to destPath, creating the destination folder. False on failure.
     */
    public boolean copyFile(String srcPath, String destPath) {
        try {
            File dest = new File(destPath);
            dest.getParentFile().mkdirs();
            copyStream(new FileInputStream(srcPath), new FileOutputStream(dest));
            return true;
        } catch (IOException e) {
            LogF.d("VisualTourism_log", "copyFile " + srcPath + " failed: " + e.toString());
            return false;
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
