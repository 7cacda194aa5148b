/*
 * Restarts the tracking service after the device finishes booting or the app is updated. It does
 * so only if the saved settings still have tracking on, a token is stored and location permission
 * is still granted.
 */
package com.obvirio.localy.tracking;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import unnamed.SettingsStore;
import unnamed.TrackingSettings;
import unnamed.NotificationHelper;

/**
 * Retoma o rastreio após reboot/atualização do app, se ele estava ligado,
 * há token salvo e as permissões de localização seguem concedidas.
 */
public final class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other broadcast action is ignored, so the checks below run only for boot and
        // package-replaced events.
        if (!Intent.ACTION_BOOT_COMPLETED.equals(action)
                && !Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            return;
        }

        TrackingSettings s = SettingsStore.loadSettings(context);
        if (s == null || !s.enabled) return;
        if (SettingsStore.loadToken(context) == null) return;

        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) return;
        // Background location is a separate permission only from Android 10 (Q) onward; on older
        // versions the fine-location grant alone is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) return;

        try {
            NotificationHelper.startService(context);
        } catch (Exception ignored) {
            // Falhas ao iniciar o serviço são ignoradas.
        }
    }
}
