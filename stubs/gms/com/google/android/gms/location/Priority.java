/*
 * Stand-in for Google Play services' com.google.android.gms.location.Priority: the request
 * priority the tracking service uses.
 */
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
}
