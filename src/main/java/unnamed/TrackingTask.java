/*
 * A Runnable that makes one deferred call on a LocationTrackingService, picked by kind. Kind 0
 * flushes the service's queue, and every other kind starts tracking.
 */
package unnamed;

import com.obvirio.localy.tracking.LocationTrackingService;

public final class TrackingTask implements Runnable {

    public final int kind;
    public final LocationTrackingService service;

    public TrackingTask(LocationTrackingService locationTrackingService, int i) {
        this.kind = i;
        this.service = locationTrackingService;
    }

    @Override
    public final void run() {
        int i = this.kind;
        LocationTrackingService locationTrackingService = this.service;
        switch (i) {
            case 0: {
                boolean tracking = LocationTrackingService.tracking;
                locationTrackingService.flushQueue();
                break;
            }
            case 1: {
                boolean tracking = LocationTrackingService.tracking;
                locationTrackingService.startTracking();
                break;
            }
            // Any kind other than 0 or 1 lands here and behaves exactly like 1.
            default: {
                boolean tracking = LocationTrackingService.tracking;
                locationTrackingService.startTracking();
                break;
            }
        }
    }
}
