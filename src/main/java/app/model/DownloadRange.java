/*
 * Byte range with a fixed start and a mutable end, plus an in-process flag, rate, holder index and
 * a count of bytes added since the last reset. ChunkList grows ranges through advance and trims
 * them by assigning end directly.
 */
package app.model;

public class DownloadRange {
    public final long start;
    /**
     * New ranges start in process; ChunkList clears this when a range is finished or trimmed.
     */
    public boolean inProcess = true;
    public long end;
    public double rate;
    public int index;
    public boolean pendingReset;
    public long bytesSinceReset;

    /**
     * Starts empty, with end equal to start.
     */
    public DownloadRange(long start, int index) {
        this.start = start;
        this.end = start;
        this.index = index;
    }

    /**
     * A pending reset restarts the counter at this call's bytes: a counter of 500 with
     * pendingReset set becomes 200 after advance(200).
     */
    public void advance(long bytes) {
        end += bytes;
        if (pendingReset) {
            pendingReset = false;
            bytesSinceReset = 0L;
        }
        bytesSinceReset += bytes;
    }

    public double getRate() {
        return rate;
    }

    public int getIndex() {
        return index;
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public boolean isInProcess() {
        return inProcess;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setEnd(long newEnd) {
        this.end = newEnd;
    }

    public void setInProcess(boolean inProcess) {
        this.inProcess = inProcess;
    }

    @Override
    public String toString() {
        return "From: " + start + " To: " + end + " InProcess: " + inProcess;
    }

    /**
     * Leaves index at 0.
     */
    public DownloadRange(long start, long end, boolean inProcess) {
        this.start = start;
        this.end = end;
        this.inProcess = inProcess;
    }
}
