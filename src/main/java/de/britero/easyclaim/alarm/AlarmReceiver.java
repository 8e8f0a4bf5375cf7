package de.britero.easyclaim.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.britero.easyclaim.App;
import de.britero.easyclaim.ClaimManager;

/**
 * Runs on every alarm: checks the claim's status while one is due, and cancels the alarm
 * otherwise.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ClaimManager claimManager = App.get().getClaimManager();
        if (claimManager.isStatusShouldBeChecked()) {
            claimManager.checkTransactionStatusWithBackendAsync();
        } else {
            AlarmUtil.cancelAlarm(context);
        }
    }
}
