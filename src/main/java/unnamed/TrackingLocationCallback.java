/*
 * Receives the location fixes that FusedClient requested and hands each to the tracking service.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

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

    // Without these, API 24 to 29, where LocationListener gives them no default bodies, would end
    // in AbstractMethodError when the user switches location off or on.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
