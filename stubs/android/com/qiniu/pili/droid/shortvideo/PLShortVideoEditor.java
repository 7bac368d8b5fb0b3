// Stand-in for PLDroidShortVideo's com.qiniu.pili.droid.shortvideo.PLShortVideoEditor: a renderer
// that draws nothing. save() writes the output file as a copy of the source on a worker thread,
// calls the filter listener's surface hooks and one onDrawFrame per step (with the step's time in the
// video), reports progress 0..1 and then success (or failure) to the PLVideoSaveListener, and deletes
// the source unless it is to be kept. It has no built-in filters.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PLShortVideoEditor {
    // Reported to onSaveVideoFailed when the source cannot be read or the output not written.
    private static final int ERROR_IO = -1;

    private final PLVideoEditSetting setting;
    private PLVideoSaveListener saveListener;
    private PLWatermarkSetting saveWatermark;
    private String builtinFilter;

    public PLShortVideoEditor(GLSurfaceView view, PLVideoEditSetting setting) {
        this.setting = setting;
    }

    public void setVideoSaveListener(PLVideoSaveListener listener) {
        saveListener = listener;
    }

    public void updateSaveWatermark(PLWatermarkSetting setting) {
        saveWatermark = setting;
    }

    public PLBuiltinFilter[] getBuiltinFilterList() {
        return new PLBuiltinFilter[0];
    }

    public void setBuiltinFilter(String name) {
        builtinFilter = name;
    }

    public void save(final PLVideoFilterListener filterListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                write(filterListener);
            }
        }, "PLShortVideoEditor-save").start();
    }

    private void write(PLVideoFilterListener filterListener) {
        File source = new File(setting.sourceFilepath());
        File dest = new File(setting.destFilepath());
        PLMediaFile info = new PLMediaFile(source.getAbsolutePath());
        int width = info.getVideoWidth();
        int height = info.getVideoHeight();
        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        if (filterListener != null) {
            filterListener.onSurfaceCreated();
            filterListener.onSurfaceChanged(width, height);
        }
        try {
            long total = source.length();
            long step = Math.max(64 * 1024, total / 100);
            if (dest.getParentFile() != null) {
                dest.getParentFile().mkdirs();
            }
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[(int) Math.min(step, 1024 * 1024)];
                long done = 0;
                long sinceStep = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    sinceStep += n;
                    if (sinceStep >= step || done == total) {
                        sinceStep = 0;
                        float fraction = total > 0 ? (float) done / total : 1f;
                        if (filterListener != null) {
                            long timestampNs = (long) (fraction * info.getDurationMs()) * 1000000L;
                            filterListener.onDrawFrame(0, width, height, timestampNs, identity);
                        }
                        if (saveListener != null) {
                            saveListener.onProgressUpdate(fraction);
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (filterListener != null) {
                filterListener.onSurfaceDestroy();
            }
            if (saveListener != null) {
                saveListener.onSaveVideoFailed(ERROR_IO);
            }
            return;
        }
        if (filterListener != null) {
            filterListener.onSurfaceDestroy();
        }
        if (!setting.keepOriginFile()) {
            source.delete();
        }
        if (saveListener != null) {
            saveListener.onSaveVideoSuccess(setting.destFilepath());
        }
    }
}
