// Stand-in for OkGo 3 (com.lzy.okgo.callback.FileCallback): saves the body to a file, reporting
// downloadProgress on the way.
package com.lzy.okgo.callback;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileName) {
        this(null, destFileName);
    }

    /**
     * A null dir means the app's cache dir under "download"; a null name means the URL's last
     * path segment.
     */
    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        String dir = destFileDir;
        if (TextUtils.isEmpty(dir)) {
            dir = new File(OkGo.getInstance().getContext().getCacheDir(), "download").getPath();
        }
        String name = destFileName;
        if (TextUtils.isEmpty(name)) {
            name = Uri.parse(response.request().url().toString()).getLastPathSegment();
        }
        if (TextUtils.isEmpty(name)) {
            name = "download.tmp";
        }
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, name);
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("empty body");
        }
        Progress progress = new Progress();
        progress.totalSize = body.contentLength();
        long lastReport = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                progress.currentSize += read;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= Progress.REFRESH_MILLIS) {
                    lastReport = now;
                    report(progress);
                }
            }
        }
        if (progress.totalSize <= 0) {
            progress.totalSize = progress.currentSize;
        }
        report(progress);
        return file;
    }

    private void report(Progress progress) {
        final Progress copy = progress.snapshot();
        OkGo.runOnUiThread(() -> downloadProgress(copy));
    }
}
