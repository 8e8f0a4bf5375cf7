/*
 * Creates the GcmHelper and ClaimManager once per process in onCreate and exposes them through the
 * static App.get(). ClaimManager is wired with that GcmHelper, a backend and the "claim"
 * preferences.
 */
package de.britero.easyclaim;

import android.app.Application;

import de.britero.easyclaim.backend.EasyClaimBackend;
import de.britero.easyclaim.gcm.GcmHelper;

/**
 * Holds the app-wide ClaimManager and GcmHelper. GCM keeps its own preferences, because
 * ClaimManager.startNewClaim clears the claim preferences whole.
 */
public class App extends Application {

    /**
     * Assigned in onCreate, so App.get() returns null until the application object has been
     * created.
     */
    private static App instance;

    private GcmHelper gcmHelper;
    private ClaimManager claimManager;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        gcmHelper = new GcmHelper(this, getSharedPreferences("gcm", MODE_PRIVATE));
        // gcmHelper must already exist here because ClaimManager receives it.
        claimManager = new ClaimManager(this, EasyClaimBackend.create(this), getSharedPreferences("claim", MODE_PRIVATE), gcmHelper);
    }

    public ClaimManager getClaimManager() {
        return claimManager;
    }

    public GcmHelper getGcmHelper() {
        return gcmHelper;
    }
}
