/*
 * Passes the original download body through unchanged while counting the bytes read, so the
 * listener sees progress over the whole file even for a resumed download. contentType and
 * contentLength come from the wrapped body, and source() builds the counting stream once and
 * reuses it.
 */
package com.jalvezo.visualtourism.request;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a download's body and reports progress to the DownloadListener as the body is read, in
 * percent of the whole file counted from startsPoint. The callers report start and completion.
 */
public class DownloadResponseBody extends ResponseBody {

    private final Response originalResponse;
    private final long startsPoint;
    private final DownloadListener downloadListener;
    private BufferedSource bufferedSource;

    public DownloadResponseBody(Response originalResponse, long startsPoint, DownloadListener downloadListener) {
        this.originalResponse = originalResponse;
        this.startsPoint = startsPoint;
        this.downloadListener = downloadListener;
    }

    @Override
    public MediaType contentType() {
        return originalResponse.body().contentType();
    }

    @Override
    public long contentLength() {
        return originalResponse.body().contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(originalResponse.body().source()) {
                // Bytes of this body read so far. It lives in the single wrapped source, so it
                // keeps growing across all read calls.
                private long totalBytesRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    if (bytesRead != -1) {
                        totalBytesRead += bytesRead;
                        // The whole file is what came before startsPoint plus this body. Example:
                        // resuming at 400 with a 600-byte body, after 300 bytes the progress is
                        // 700 * 100 / 1000 = 70. An unknown length of -1 with startsPoint 0 makes
                        // total negative, and no progress is sent.
                        long total = startsPoint + contentLength();
                        if (total > 0) {
                            downloadListener.loading((int) ((startsPoint + totalBytesRead) * 100 / total));
                        }
                    }
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
