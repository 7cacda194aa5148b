/*
 * A Runnable that makes one deferred call on a LocationTrackingService, picked by kind. Kind 0
 * flushes the service's queue, and every other kind starts tracking.
 */
package unnamed;

import com.obvirio.localy.tracking.LocationTrackingService;

public final class TrackingTask implements Runnable {

    public final int kind;
    public final LocationTrackingService service;

    public TrackingTask(LocationTrackingService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.service.flushQueue();
                break;
            }
            case 1: {
                this.service.startTracking();
                break;
            }
            // Any kind other than 0 or 1 lands here and behaves exactly like 1.
            default: {
                this.service.startTracking();
                break;
            }
        }
    }
}
