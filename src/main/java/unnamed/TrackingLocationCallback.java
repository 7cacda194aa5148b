/*
 * Receives the location fixes that FusedClient requested and hands each to the tracking service.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;

import com.obvirio.localy.tracking.LocationTrackingService;

public final class TrackingLocationCallback implements LocationListener {

    public final LocationTrackingService service;

    public TrackingLocationCallback(LocationTrackingService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationTrackingService.recordLocation(service, location);
    }
}
