/*
 * Stand-in for Google Play services, which no registry serves: the member this app uses.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
