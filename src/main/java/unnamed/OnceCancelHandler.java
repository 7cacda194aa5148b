/*
 * Wraps a CancellationCallback so it runs at most once, even when invoke is called repeatedly or
 * from several threads. An atomic compare-and-set on a volatile int flag, from 0 to 1, decides
 * which call forwards.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class OnceCancelHandler extends CancelHandlerBase {

    public final CancellationCallback handler;
    private volatile int _invoked$volatile;
    public static final AtomicIntegerFieldUpdater INVOKED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(OnceCancelHandler.class, "_invoked$volatile");

    public OnceCancelHandler(CancellationCallback handler) {
        this.handler = handler;
    }

    @Override
    public final boolean isOnce() {
        return true;
    }

    @Override
    public final void invoke(Throwable cause) {
        // Forwards only the first invocation
        if (INVOKED_UPDATER.compareAndSet(this, 0, 1)) {
            this.handler.onCancelled(cause);
        }
    }
}
