// Stand-in for PLDroidShortVideo's com.qiniu.pili.droid.shortvideo.PLMediaFile: media info read from
// the file or URL, with MediaMetadataRetriever, or where that gives nothing, from the MP4 headers
// (mvhd duration, tkhd width and height).
package com.qiniu.pili.droid.shortvideo;

import android.media.MediaMetadataRetriever;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class PLMediaFile {
    private long durationMs;
    private int width;
    private int height;

    public PLMediaFile(String path) {
        readWithRetriever(path);
        if (durationMs <= 0 || width <= 0 || height <= 0) {
            try {
                readMp4Headers(path);
            } catch (Exception e) {
                // Not an MP4 that can be read: the info stays as far as it was had.
            }
        }
    }

    public int getVideoWidth() {
        return width;
    }

    public int getVideoHeight() {
        return height;
    }

    public long getDurationMs() {
        return durationMs;
    }

    private void readWithRetriever(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            durationMs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // The retriever cannot open the source.
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // Nothing to release.
            }
        }
    }

    private static long parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void readMp4Headers(String path) throws IOException {
        InputStream raw = path.startsWith("http://") || path.startsWith("https://")
                ? new URL(path).openStream() : new FileInputStream(path);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(raw))) {
            while (true) {
                long size = in.readInt() & 0xffffffffL;
                int type = in.readInt();
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                if (type == box("moov")) {
                    byte[] moov = new byte[(int) (size - header)];
                    in.readFully(moov);
                    readBoxes(ByteBuffer.wrap(moov));
                    return;
                }
                if (size == 0) {
                    return;
                }
                long toSkip = size - header;
                while (toSkip > 0) {
                    long skipped = in.skip(toSkip);
                    if (skipped <= 0) {
                        in.readByte();
                        skipped = 1;
                    }
                    toSkip -= skipped;
                }
            }
        }
    }

    private void readBoxes(ByteBuffer buf) {
        while (buf.remaining() >= 8) {
            int start = buf.position();
            long size = buf.getInt() & 0xffffffffL;
            int type = buf.getInt();
            if (size < 8 || start + size > buf.limit()) {
                return;
            }
            int end = (int) (start + size);
            ByteBuffer body = (ByteBuffer) buf.slice().limit(end - buf.position());
            if (type == box("trak") || type == box("mdia")) {
                readBoxes(body);
            } else if (type == box("mvhd")) {
                int version = body.get() & 0xff;
                body.position(version == 1 ? 20 : 12);
                long timescale = body.getInt() & 0xffffffffL;
                long duration = version == 1 ? body.getLong() : body.getInt() & 0xffffffffL;
                if (timescale > 0 && durationMs <= 0) {
                    durationMs = duration * 1000 / timescale;
                }
            } else if (type == box("tkhd")) {
                int version = body.get() & 0xff;
                body.position((version == 1 ? 36 : 24) + 52);
                int w = body.getInt() >>> 16;
                int h = body.getInt() >>> 16;
                if (w > 0 && h > 0 && (width <= 0 || height <= 0)) {
                    width = w;
                    height = h;
                }
            }
            buf.position(end);
        }
    }

    private static int box(String name) {
        return (name.charAt(0) << 24) | (name.charAt(1) << 16) | (name.charAt(2) << 8) | name.charAt(3);
    }
}
