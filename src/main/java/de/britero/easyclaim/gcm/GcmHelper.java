package de.britero.easyclaim.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.britero.easyclaim.EasyClaimConstants;
import de.greenrobot.MyLog;

/**
 * Uses an {@link AsyncTask} to register the application onto the GCM servers.
 */
public class GcmHelper {

	private final Context context;
	private GoogleCloudMessaging gcm;
	private String registrationId;
	private final SharedPreferences preferences;

	/**
	 * Registration starts only when Play Services is available and no ID for the current app
	 * version is stored. If Play Services is unavailable, registrationId stays null.
	 */
	public GcmHelper(Context context, SharedPreferences preferences) {

		this.context = context;
		this.preferences = preferences;

		// Check device for Play Services APK. If check succeeds, proceed with
		// registration.
		if (checkPlayServices(null)) {
			gcm = GoogleCloudMessaging.getInstance(context);
			registrationId = getStoredRegistrationId();

			// An empty result means no ID was stored or it was saved under another app version.
			if (registrationId == null || registrationId.isEmpty()) {
				registerInBackground(0);
			}
		}
	}

	/**
	 * Check to see if the device has the Google Play Services APK. If it
	 * doesn't and the error is recoverable, display a dialog (when an activity
	 * is given) that allows users to install or enable it.
	 */
	@SuppressWarnings("UnusedReturnValue")
	public boolean checkPlayServices(Activity activity) {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				if (activity != null) {
					GooglePlayServicesUtil.getErrorDialog(resultCode, activity, EasyClaimConstants.PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}

				MyLog.w("Push unsupported on this device, but can be installed");
			}
            else {
                MyLog.w("Push unsupported on this device");
            }
			// Any non-success result returns false, whether or not it is recoverable.
			return false;
		}
        else {
            return true;
        }
	}

	/**
	 * Stores the registration ID in the application's {@code SharedPreferences}.
	 *
	 * @param context application's context.
	 * @param regId   registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		int appVersion = getAppVersion();
		MyLog.i("Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(EasyClaimConstants.PROPERTY_REG_ID, regId);
		editor.putInt(EasyClaimConstants.PROPERTY_APP_VERSION, appVersion);
		// commit() writes synchronously. Its only caller runs on the AsyncTask's background
		// thread.
		editor.commit();
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * <p>
	 * If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getStoredRegistrationId() {
		String registrationId = preferences.getString(EasyClaimConstants.PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			MyLog.i("Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = preferences.getInt(EasyClaimConstants.PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion();
		if (registeredVersion != currentVersion) {
			MyLog.i("App version changed - resetting regId");
			return "";
		}
		return registrationId;
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground(final int waitSeconds) {

		new AsyncTask<Void, Void, Exception>() {

			@Override
			protected Exception doInBackground(Void... params) {
				try {
					if (waitSeconds > 0) {
						MyLog.d("Waiting " + waitSeconds + "s before trying to register at GCM");
						Thread.sleep(waitSeconds * 1000);
					}

					registrationId = gcm.register(EasyClaimConstants.GCM_SENDER_ID);
					MyLog.i("Device registered, GCM registration ID=" + registrationId);

					// Persist the regID - no need to register again.
					storeRegistrationId(context, registrationId);
				}
                catch (Exception e) {
					MyLog.w("Could not init GCM registration", e);
					return e;
				}

				return null;
			}

			@Override
			protected void onPostExecute(Exception e) {
				// Retries continue without limit until registration succeeds, with delays of 15,
				// 30, 60, 120 s and so on.
				if (e != null) {
					// retry with a doubled delay, starting at 15 seconds
					int retry = waitSeconds == 0 ? 15 : waitSeconds * 2;
					registerInBackground(retry);
				}
			}

		// On the thread pool, so the waits between retries don't hold up other AsyncTasks.
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private int getAppVersion() {
		// Returns 0 if the package can't be found, and that 0 is stored and compared like any
		// other version.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
        catch (PackageManager.NameNotFoundException e) {
			MyLog.e("Could not get package name: ", e);
			return 0;
		}
	}

	/**
	 * May be null or empty until a stored ID is loaded or the background registration succeeds.
	 */
	public String getRegistrationId() {
		return registrationId;
	}

}
