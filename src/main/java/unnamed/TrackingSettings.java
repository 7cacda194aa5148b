/*
 * The tracking configuration that "start" saves in the "localy_tracking" preferences.
 */
package unnamed;

public final class TrackingSettings {
    public boolean enabled;
    public String baseUrl;
    public String appVersion;
    public int idleIntervalSec;
    public int idleDistanceM;
    public long realtimeUntil;
    public int realtimeIntervalSec;
    public int realtimeDistanceM;
    public long routeUntil;
    public int routeIntervalSec;
    public int routeDistanceM;
}
