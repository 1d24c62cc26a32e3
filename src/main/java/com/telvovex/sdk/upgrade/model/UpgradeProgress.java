/*
 * startTime is taken when the object is made, so the rate counts from startDownload rather than
 * from the first byte. The fields are volatile so that the poller sees each write made by the
 * download thread.
 */
package com.telvovex.sdk.upgrade.model;

import java.io.File;

/**
 * The state of one download of a new version's package: bytes written so far out of the total,
 * and whether it finished or failed. The download thread writes it and the poller reads it.
 */
public class UpgradeProgress {
    private final File file;
    private final long startTime = System.currentTimeMillis();
    private volatile long total;
    private volatile long downloaded;
    private volatile boolean finished;
    private volatile boolean failed;

    public UpgradeProgress(File file) {
        this.file = file;
    }

    /**
     * The file the package is written to.
     */
    public File getFile() {
        return file;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void addDownloaded(long bytes) {
        downloaded += bytes;
    }

    public int getPercent() {
        // Integer division truncates: 8192 of 20000 gives 819200 / 20000 = 40. A zero total,
        // before the fetch ends, gives 0 instead of dividing by zero.
        return total > 0 ? (int) (downloaded * 100 / total) : 0;
    }

    /**
     * Bytes per second since the download started; -1 while there is nothing to tell.
     */
    public float getRate() {
        long elapsed = System.currentTimeMillis() - startTime;
        // Multiplying by 1000f converts bytes per millisecond into bytes per second: 16384 bytes
        // after 2000 ms gives 8192.0.
        return elapsed > 0 ? downloaded * 1000f / elapsed : -1f;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished() {
        finished = true;
    }

    public boolean isFailed() {
        return failed;
    }

    public void setFailed() {
        failed = true;
    }

    @Override
    public String toString() {
        return "UpgradeProgress{" + downloaded + "/" + total + (finished ? ", finished" : "") + (failed ? ", failed" : "") + "}";
    }
}
