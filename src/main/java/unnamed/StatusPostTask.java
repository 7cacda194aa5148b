/*
 * A Runnable that tells the server whether tracking is on and whether location is enabled. A failed
 * post is dropped; the next start posts again.
 */
package unnamed;

import com.obvirio.localy.tracking.LocationTrackingService;

import java.io.IOException;

public final class StatusPostTask implements Runnable {

    public final Uploader uploader;
    public final LocationTrackingService service;
    public final boolean tracking;

    public StatusPostTask(Uploader uploader, LocationTrackingService service, boolean tracking) {
        this.uploader = uploader;
        this.service = service;
        this.tracking = tracking;
    }

    @Override
    public void run() {
        try {
            uploader.postStatus(tracking, service.isLocationEnabled());
        } catch (IOException | TransientException e) {
            Logger.warn("Status post failed: " + e);
        }
    }
}
