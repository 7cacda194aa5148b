/*
 * Location updates over the platform LocationManager: a high-accuracy request listens to the GPS
 * provider when fine location is granted, any other request, or one with approximate location only,
 * to the network provider, at the request's interval. A SecurityException for a missing location
 * permission passes to the caller.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;

public final class FusedClient {

    public static final Pair RESULTS = new Pair(null, null);

    public final Context context;
    public final LocationManager locationManager;

    public FusedClient(Context context, Pair results, Scheduler scheduler, TimeSource timeSource) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestUpdates(LocationRequest request, TrackingLocationCallback callback, Looper looper) {
        String provider = request.getPriority() == Priority.PRIORITY_HIGH_ACCURACY
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ? LocationManager.GPS_PROVIDER
                : LocationManager.NETWORK_PROVIDER;
        locationManager.requestLocationUpdates(provider, request.getIntervalMillis(), 0f, callback, looper);
    }

    public void removeUpdates(TrackingLocationCallback callback) {
        locationManager.removeUpdates(callback);
    }
}
