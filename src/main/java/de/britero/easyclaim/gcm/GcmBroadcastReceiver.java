package de.britero.easyclaim.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.britero.easyclaim.App;
import de.britero.easyclaim.Events;
import de.britero.easyclaim.activity.MainActivity;
import de.greenrobot.MyLog;
import de.greenrobot.event.EventBus;

/**
 * Receives GCM pushes: the foreground screen refreshes itself; otherwise the status is checked in
 * the background, which notifies when the estimate is finished.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MyLog.d("Push received");
        if (!MainActivity.refreshIfInForeground()) {
            App.get().getClaimManager().checkTransactionStatusWithBackendAsync();
        }
        EventBus.getDefault().post(new Events.ClaimPushNotificationEvent());
    }
}
