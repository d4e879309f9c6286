/*
 * Static helpers that turn Google Play games sign-in and connection failures into dialogs on a
 * given Activity. showSignInErrorDialog maps a games response code to a message. If the code is
 * not one it knows, it asks Play services for its error dialog and then falls back to a
 * caller-supplied string. resolveConnectionResult either launches the result's own resolution or
 * shows an error dialog, and reports whether a resolution was started so the caller knows whether
 * an activity result will follow.
 */
package com.dravitia.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;

public class BaseGameUtils {

	/**
	 * Picks the dialog by responseCode. The three known games failure codes get their own string
	 * resource. Any other code asks Play services for a dialog matching the device's current
	 * availability status, and uses fallbackStringId when none is offered.
	 */
	public static void showSignInErrorDialog(Activity activity,int requestCode, int responseCode, int fallbackStringId) {
		Dialog dialog;
		// Without an Activity no dialog can be built, so it only logs and returns.
		if (activity == null) {
			Log.e("BaseGameUtils","*** No Activity. Can't show failure dialog!");
			return;
		}
		switch (responseCode) {
		case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
			dialog = createMessageDialog(activity,activity.getString(R.string.sign_in_failed));
			break;
		case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
			dialog = createMessageDialog(activity,activity.getString(R.string.license_failed));
			break;
		case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
			dialog = createMessageDialog(activity,activity.getString(R.string.app_misconfigured));
			break;
		default:
			int errorCode= GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
			dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity,requestCode, null);
			if (dialog == null) {
				Log.e("BaseGamesUtils","No standard error dialog available. Making fallback dialog.");
				dialog = createMessageDialog(activity,activity.getString(fallbackStringId));
			}
			break;
		}
		dialog.show();
	}

	/** Show a simple message dialog */
	public static void showMessageDialog(Activity activity,String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setMessage(message).setNeutralButton(android.R.string.ok, null)
				.create();
		alertDialog.show();
	}

	/**
	 * Builds the same dialog as showMessageDialog but returns it unshown, so showSignInErrorDialog
	 * can pick one of several and call show once at the end.
	 */
	public static Dialog createMessageDialog(Activity activity,String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity)
				.setMessage(message).setNeutralButton(android.R.string.ok, null)
				.create();
		return alertDialog;
	}

	/**
	 * Returns true only when startResolutionForResult was launched; its outcome then reaches the
	 * Activity's onActivityResult under requestCode. If sending the intent fails, it reconnects
	 * the client instead and returns false. With no resolution it shows an error dialog, or
	 * fallbackErrorMessage when Play services offers none.
	 */
	public static boolean resolveConnectionResult(Activity activity,GoogleApiClient mGoogleApiClient, ConnectionResult result,
			int requestCode, String fallbackErrorMessage) {
		boolean startedResolution = false;
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(activity, requestCode);
				startedResolution = true;
			} catch (IntentSender.SendIntentException e) {
				mGoogleApiClient.connect();
			}
		} else {
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(
					result.getErrorCode(), activity, requestCode);
			if (errorDialog != null) {
				errorDialog.show();
			} else {
				showMessageDialog(activity,fallbackErrorMessage);
			}
		}
		return startedResolution;
	}

}
