/*
 * What MediaScanCompletedListener does with a scanned file: the mode (0 resizes for a pending
 * request) and the delegate that takes the final path.
 */
package unnamed;

public final class ScanTask {
    public final int mode;
    public final MediaDelegate delegate;

    public ScanTask(int mode, MediaDelegate delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }
}
