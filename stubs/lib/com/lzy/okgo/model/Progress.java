// Stand-in for OkGo 3 (com.lzy.okgo.model.Progress): how far an upload or download has got.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {

    /** Reports of one transfer are at least this far apart, except the last. */
    public static final long REFRESH_MILLIS = 100;

    /** Share done, 0 to 1. */
    public float fraction;
    public long currentSize;
    /** -1 when the size is not known. */
    public long totalSize;

    public Progress snapshot() {
        Progress copy = new Progress();
        copy.currentSize = currentSize;
        copy.totalSize = totalSize;
        copy.fraction = totalSize > 0 ? Math.min(1f, currentSize / (float) totalSize) : 0f;
        return copy;
    }
}
