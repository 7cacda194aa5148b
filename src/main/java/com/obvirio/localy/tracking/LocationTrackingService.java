/*
 * Runs a foreground location service that turns fused location fixes into JSON samples, stores
 * them in a local SQLite queue and uploads them in batches. Location callbacks are delivered on
 * one HandlerThread's looper, and the start, flush-retry, route-expiry and status tasks are posted
 * to its handler. startTracking reads the saved settings and token, picks a request interval for
 * the realtime, route or idle mode, and arms an expiry task for when that mode ends. flushQueue
 * drains the queue and retries failures with backoff. When credentials are rejected, it disables
 * tracking and wipes the queue.
 */
package com.obvirio.localy.tracking;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;
import com.obvirio.localy.MainActivity;
import com.obvirio.localy.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArrayHelpers;
import unnamed.Checks;
import unnamed.Equality;
import unnamed.FusedClient;
import unnamed.IntProgression;
import unnamed.NotificationBuilders;
import unnamed.Ranges;
import unnamed.Pair;
import unnamed.Schedulers;
import unnamed.SampleBatch;
import unnamed.SampleQueue;
import unnamed.SettingsStore;
import unnamed.StatusPostTask;
import unnamed.TimeSource;
import unnamed.TrackingLocationCallback;
import unnamed.TrackingSettings;
import unnamed.TrackingTask;
import unnamed.NotificationHelper;
import unnamed.TransientException;
import unnamed.Uploader;

public final class LocationTrackingService extends Service {

    /**
     * Static and volatile so other components and threads can read whether tracking is active. It
     * is set true only after startTracking passes its checks, and false on stop or destroy.
     */
    public static volatile boolean tracking = false;

    public FusedClient fusedClient;
    public HandlerThread workerThread;
    public Handler handler;
    public Uploader uploader;

    public TrackingSettings settings;

    /**
     * Holds the last fix that passed the filters in recordLocation; the spacing check compares
     * each new fix against it.
     */
    public Location lastLocation;

    /**
     * Counts consecutive failed flushes; it drives the backoff delay and is reset to zero after a
     * successful drain.
     */
    public int retryCount = 0;

    // Marca se os updates de localização já foram requisitados ao cliente fused.
    public boolean updatesRequested = false;

    public final TrackingLocationCallback locationCallback = new TrackingLocationCallback(this);

    /**
     * Kept as fixed instances so removeCallbacks can cancel a pending flush retry or expiry check
     * before a new one is posted.
     */
    public final TrackingTask flushTask = new TrackingTask(this, 0);
    public final TrackingTask routeExpiryTask = new TrackingTask(this, 1);

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler and the fused location callbacks both use this thread's looper, so uploads
        // and database writes stay off the main thread.
        HandlerThread thread = new HandlerThread("localy-tracking");
        thread.start();
        this.workerThread = thread;
        this.handler = new Handler(workerThread.getLooper());
        this.fusedClient = new FusedClient(this, FusedClient.RESULTS, Schedulers.DEFAULT, TimeSource.SYSTEM);

        // Created here, before any start command, because recordLocation and flushQueue read the
        // queue without a null check.
        this.queue = new SampleQueue(this, "localy_native_location_queue.db", null, 1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground is called first on every start, even on a stop request, because a
        // service started in the foreground must promote itself within a short time limit.
        Notification notification = buildNotification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Notification id 4210 is shared with the notify call in startTracking, which replaces
            // this notification once settings are loaded. On Q and later, the location type is
            // declared for the foreground service.
            startForeground(4210, notification,
                    android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(4210, notification);
        }
        // A null intent arrives when the system recreates a sticky service; it has no action, so
        // it falls through to a normal start.
        String action = intent != null ? intent.getAction() : null;
        if ("com.obvirio.localy.tracking.STOP".equals(action)) {
            stopTracking();
            return START_NOT_STICKY;
        }
        // The start is posted to the worker handler so it runs on the same thread as location
        // callbacks and flushes. START_STICKY asks the system to recreate the service if it is
        // killed.
        handler.post(new TrackingTask(this, 2));
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the shared flag first, then detaches location updates and drops every pending
        // task. quitSafely then lets the worker looper end after messages that are already due.
        tracking = false;
        fusedClient.removeUpdates(locationCallback);
        handler.removeCallbacksAndMessages(null);
        workerThread.quitSafely();
        super.onDestroy();
    }

    public void startTracking() {
        // Settings and token are re-read on every call, so a change saved elsewhere, such as
        // route_until being reset in flushQueue, takes effect on the next start.
        TrackingSettings restored = SettingsStore.loadSettings(this);
        String token = SettingsStore.loadToken(this);
        if (restored == null || !restored.enabled || token == null) {
            stopTracking();
            return;
        }
        this.uploader = new Uploader(restored.baseUrl, token, restored.appVersion, 1);
        // Tracking continues if either fine or coarse location is granted; only when both are
        // missing is a false status posted and the service stopped.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            stopTracking();
            postStatus(false);
            return;
        }
        this.settings = restored;
        // The notification is re-posted under the same id after settings are stored, so its text
        // reflects the current realtime or route mode.
        tracking = true;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(4210, buildNotification());

        long now = System.currentTimeMillis();
        // Interval by mode: realtime is fixed at 5 s. Route uses a third of routeIntervalSec,
        // clamped to 5..20: 30 gives 10 s, and 90 gives 30, clamped to 20 s. Idle uses a tenth of
        // idleIntervalSec, clamped to 30..180: 600 gives 60 s, and 3600 gives 360, clamped to 180
        // s.
        int intervalSec;
        if (restored.realtimeUntil > now) {
            intervalSec = 5;
        } else if (restored.routeUntil > now) {
            intervalSec = Ranges.clamp((int) Math.round(restored.routeIntervalSec / 3.0), 5, 20);
        } else {
            intervalSec = Ranges.clamp(restored.idleIntervalSec / 10, 30, 180);
        }

        // The fastest interval is half the requested one; for example, 10 s gives 10000 ms
        // requested and a 5000 ms minimum.
        LocationRequest request = new LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY, intervalSec * 1000L)
                .setMinUpdateIntervalMillis(intervalSec * 1000L / 2L)
                .build();
        try {
            // Arma a leitura (idempotente — descadastra antes se já havia updates).
            if (updatesRequested) {
                fusedClient.removeUpdates(locationCallback);
            }
            fusedClient.requestUpdates(request, locationCallback, workerThread.getLooper());
            updatesRequested = true;
        } catch (SecurityException e) {
            // A revoked permission surfaces here as a SecurityException; tracking then stops and
            // reports false (posted after the stop, which clears the handler's queue).
            stopTracking();
            postStatus(false);
            return;
        }

        // Agenda a reavaliação do modo quando o tempo real ou a rota expirar.
        handler.removeCallbacks(routeExpiryTask);
        // Collects the realtime and route deadlines that are still in the future; with none
        // pending, no expiry task is posted.
        long nowForExpiry = System.currentTimeMillis();
        ArrayList<Long> pendingUntils = new ArrayList<>();
        for (Long until : ArrayHelpers.toList(new Long[]{restored.realtimeUntil, restored.routeUntil})) {
            if (until > nowForExpiry) {
                pendingUntils.add(until);
            }
        }
        Long effectiveUntil = pendingUntils.isEmpty() ? null : Collections.min(pendingUntils);
        if (effectiveUntil != null) {
            // The task fires one second after the earliest deadline, so by then that deadline
            // compares as past; a deadline 60000 ms away gives a 61000 ms delay.
            long delay = effectiveUntil - System.currentTimeMillis() + 1000;
            handler.postDelayed(routeExpiryTask, delay);
        }

        // Reports tracking as active, then flushes anything queued while the service was down.
        postStatus(true);
        flushQueue();
    }

    public void stopTracking() {
        tracking = false;
        // Updates are removed only if they were requested, and the flag is then reset, so a later
        // startTracking requests them afresh without removing first.
        if (updatesRequested) {
            fusedClient.removeUpdates(locationCallback);
        }
        updatesRequested = false;
        // Dropping all callbacks and messages cancels pending flush retries, expiry checks and
        // queued tasks. STOP_FOREGROUND_REMOVE also takes down the notification.
        handler.removeCallbacksAndMessages(null);
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    public static void recordLocation(LocationTrackingService service, Location location) {
        TrackingSettings config = service.settings;
        // Fixes that arrive before startTracking has stored settings are discarded.
        if (config == null) return;
        long realtimeUntil = config.realtimeUntil;
        long routeUntil = config.routeUntil;

        // Rejects fixes whose reported accuracy is worse than 100 m, and on Android 12 (S) and
        // later any mock fix; a fix that reports no accuracy passes.
        if ((location.hasAccuracy() && location.getAccuracy() > 100)
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && location.isMock())) {
            return;
        }

        Location previous = service.lastLocation;
        // The first fix after a start is always kept. Later ones use the current mode's interval
        // and distance, checked in the order realtime, route, idle.
        if (previous != null) {
            long elapsedMs = location.getTime() - previous.getTime();
            long now = System.currentTimeMillis();
            int effectiveSec = realtimeUntil > now
                    ? config.realtimeIntervalSec
                    : (routeUntil > now ? config.routeIntervalSec : config.idleIntervalSec);
            long requiredMs = effectiveSec * 1000L;
            boolean tooSoonInTime = elapsedMs < requiredMs;
            int effectiveDistanceM = realtimeUntil > now
                    ? config.realtimeDistanceM
                    : (routeUntil > now ? config.routeDistanceM : config.idleDistanceM);
            boolean tooClose = location.distanceTo(previous) < effectiveDistanceM;
            // A fix is dropped only when it is both too soon and too close. With 60 s and 50 m, a
            // fix 30 s later but 80 m away is kept, and so is one 90 s later only 10 m away.
            if (tooSoonInTime && tooClose) return;
        }
        // Updated only for accepted fixes, so spacing is always measured from the last stored
        // sample.
        service.lastLocation = location;

        // The same random UUID goes into the JSON payload and the queue row, letting flushQueue
        // delete rows by the ids the server accepts.
        String id = UUID.randomUUID().toString();
        JSONObject sample;
        try {
            // Timestamps are formatted in UTC with milliseconds and a literal Z; Locale.US keeps
            // the digits unlocalized.
            DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            BatteryManager bm = (BatteryManager) service.getSystemService(Context.BATTERY_SERVICE);
            int level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // Battery is sent as a fraction, so 85 becomes 0.85; a value outside 0..100 is sent as
            // JSON null.
            Object battery = (level >= 0 && level <= 100) ? (Object) (level / 100.0) : null;
            sample = new JSONObject()
                    .put("client_event_id", id)
                    .put("latitude", location.getLatitude())
                    .put("longitude", location.getLongitude())
                    .put("accuracy_m", location.hasAccuracy() ? Double.valueOf(location.getAccuracy()) : JSONObject.NULL)
                    .put("altitude_m", location.hasAltitude() ? Double.valueOf(location.getAltitude()) : JSONObject.NULL)
                    .put("speed_mps", location.hasSpeed() ? Double.valueOf(location.getSpeed()) : JSONObject.NULL)
                    .put("heading_deg", location.hasBearing() ? Double.valueOf(location.getBearing()) : JSONObject.NULL)
                    .put("recorded_at", isoFormat.format(new Date(location.getTime())))
                    .put("is_mock", false)
                    .put("battery_level", battery == null ? JSONObject.NULL : battery);
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked through sneakyThrow; the throw
            // keyword only tells the compiler that this path ends.
            throw LocationTrackingService.<RuntimeException>sneakyThrow(e);
        }

        SQLiteOpenHelper q = service.queue;
        ContentValues values = new ContentValues();
        values.put("client_event_id", id);
        // Stores the fix time in milliseconds, which the 23-hour cleanup in flushQueue compares
        // against.
        values.put("recorded_at", Long.valueOf(location.getTime()));
        values.put("payload", sample.toString());
        // CONFLICT_IGNORE turns an insert that would break a table constraint into a no-op instead
        // of an error. Every accepted fix then triggers an immediate flush attempt.
        q.getWritableDatabase().insertWithOnConflict("samples", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        service.flushQueue();
    }

    public void flushQueue() {
        // Nothing is sent before startTracking has created an uploader. Any pending retry is
        // cancelled first, since this call takes its place.
        Uploader up = uploader;
        if (up == null) return;
        handler.removeCallbacks(flushTask);

        boolean stopAfterFlush = false;
        try {
            SampleQueue q = queue;
            // Samples whose fix time is more than 23 hours old (82,800,000 ms) are deleted before
            // uploading, whether or not they were ever sent.
            q.getWritableDatabase().delete("samples", "recorded_at < ?",
                    new String[]{String.valueOf(System.currentTimeMillis() - 23 * 60 * 60 * 1000L)});

            SampleBatch batch;
            // Drains the queue in batches until it is empty. Each result pairs the ids the server
            // accepted, which are removed locally, with a route flag; rows that were not accepted
            // stay for the next attempt.
            while (!(batch = q.readBatch()).isEmpty()) {
                Pair outcome = up.upload(batch);
                ArrayList<String> acceptedIds = (ArrayList<String>) outcome.first;
                q.removeSamples(acceptedIds);

                Boolean routeFinished = (Boolean) outcome.second;
                // A FALSE flag while route mode is still active ends the route. The restart waits
                // until after the loop, so the drain finishes first.
                if (Equality.areEqual(routeFinished, Boolean.FALSE)) {
                    TrackingSettings cfg = settings;
                    if (cfg != null && cfg.routeUntil > System.currentTimeMillis()) {
                        stopAfterFlush = true;
                    }
                }
                if (acceptedIds.isEmpty()) {
                    break; // servidor aceitou nada mas não falhou — paramos para não loopar.
                }
            }
            // Reached only when the loop ends without an exception, so earlier failures stop
            // counting toward the backoff.
            retryCount = 0;
        } catch (TransientException e) {
            // Credenciais rejeitadas: desliga o rastreio e limpa a fila local.
            SharedPreferences p = getSharedPreferences("localy_tracking", Context.MODE_PRIVATE);
            p.edit().putBoolean("enabled", false).remove("token").apply();
            queue.getWritableDatabase().delete("samples", null, null);
            stopTracking();
        } catch (Exception e) {
            // Falha de envio: tenta de novo com backoff exponencial e jitter.
            retryCount++;
            // The delay doubles with each consecutive failure and is capped at five minutes. Retry
            // 1 waits 2000 ms and retry 3 waits 8000 ms; retry 9 would wait 512000 ms but is
            // capped at 300000 ms. A random 0..999 ms is then added.
            long baseDelayMs = Math.min(5 * 60_000L,
                    (long) (Math.pow(2, retryCount) * 1_000L));
            int jitterMs;
            try {
                jitterMs = Checks.random(new IntProgression(0, 999, 1));
            } catch (IllegalArgumentException ex) {
                throw new NoSuchElementException(ex.getMessage());
            }
            // The retry runs flushTask on the worker handler; any later flushQueue call cancels it
            // first.
            handler.postDelayed(flushTask, baseDelayMs + jitterMs);
        }

        // Checked after every branch, including the catches; only the loop can set it.
        if (stopAfterFlush) {
            // O servidor encerrou a rota: zera o modo de rota e rearma o rastreio
            // com o intervalo padrão.
            SharedPreferences p = getSharedPreferences("localy_tracking", Context.MODE_PRIVATE);
            // Written before startTracking, which reloads settings through SettingsStore, so the
            // restart can pick a non-route interval.
            p.edit().putLong("route_until", 0L).apply();
            startTracking();
        }
    }

    public void postStatus(boolean trackingFlag) {
        Uploader up = uploader;
        // Does nothing until an uploader exists; otherwise the status post runs on the worker
        // handler.
        if (up == null) return;
        handler.post(new StatusPostTask(up, this, trackingFlag));
    }

    public boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Android 9 (P) and later have a single location switch. On earlier versions, location
        // counts as on if either the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return manager.isLocationEnabled();
        }
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public Notification buildNotification() {
        NotificationHelper.createChannel(this);
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. CLEAR_TOP with
        // SINGLE_TOP brings an existing MainActivity forward instead of stacking a new one.
        PendingIntent tapIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
        String trackingDetail = "Seus grupos veem onde você está.";
        // The text follows the same precedence as the interval: realtime shows its end time in the
        // device's short time format, route shows a fixed line, and otherwise a default is used.
        TrackingSettings cfg = settings;
        if (cfg != null && cfg.realtimeUntil > System.currentTimeMillis()) {
            Date until = new Date(cfg.realtimeUntil);
            trackingDetail = "Tempo real até " + timeFormatter.format(until) + ".";
        } else if (cfg != null && cfg.routeUntil > System.currentTimeMillis()) {
            trackingDetail = "Rota em andamento: localização mais frequente.";
        }

        // Android 8 (O) and later need a channel, which createChannel above creates before its id
        // is used.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? NotificationBuilders.create(this, NotificationHelper.channelId(this))
                : new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_stat_localy)
                .setContentTitle("Localy está compartilhando sua localização")
                .setContentText(trackingDetail)
                .setContentIntent(tapIntent)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true);
        // Below O, importance is set per notification, so the priority is lowered to minimum; from
        // O onward the channel carries it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setPriority(Notification.PRIORITY_MIN);
        }
        return builder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped through intents.
        return null;
    }

    // Repassa a exceção sem exigir que ela seja declarada.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds the queue of samples waiting for upload, opened in onCreate.
     */
    public SampleQueue queue;
}
