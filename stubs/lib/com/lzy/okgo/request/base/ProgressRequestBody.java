// Stand-in for OkGo 3: a request body that reports uploadProgress to the callback as it is written.
package com.lzy.okgo.request.base;

import android.os.SystemClock;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final Callback<?> callback;

    ProgressRequestBody(RequestBody delegate, Callback<?> callback) {
        this.delegate = delegate;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final Progress progress = new Progress();
        progress.totalSize = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long lastReport;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                progress.currentSize += byteCount;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= Progress.REFRESH_MILLIS || progress.currentSize == progress.totalSize) {
                    lastReport = now;
                    final Progress copy = progress.snapshot();
                    OkGo.runOnUiThread(() -> callback.uploadProgress(copy));
                }
            }
        });
        delegate.writeTo(counting);
        counting.flush();
    }
}
