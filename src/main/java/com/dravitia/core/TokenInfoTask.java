package com.dravitia.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

/**
 * Fetches an OAuth token for the account and scope, then checks it against the userinfo endpoint.
 * On HTTP 200 the result goes to GleeCore.saveAccountName. Every other outcome goes through
 * onError, which reports a login cancel.
 */
public class TokenInfoTask extends AsyncTask<Void, Void, Void> {

	protected Context context;
	protected String scope;
	protected String accountName;

	TokenInfoTask(Context context, String name, String scope) {
		this.context = context;
		this.scope = scope;
		this.accountName = name;
	}

	private static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int l = 0;
		// read returns -1 only at end of stream. The collected bytes are decoded as UTF-8.
		while ((l = is.read(buffer, 0, buffer.length)) >= 0) {
			bo.write(buffer, 0, l);
		}
		return new String(bo.toByteArray(), "UTF-8");
	}

	/**
	 * Get a user info from Google
	 * 
	 * @throws IOException
	 * @throws JSONException
	 * */
	private void fetchUserInfo() throws IOException, JSONException {

		String token = fetchToken();
		// Null means a recovery screen was launched or the error was already reported.
		if (token == null) {
			return;
		}
		URL url = new URL(
				"https://www.googleapis.com/oauth2/v1/userinfo?access_token="
						+ token);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		final int sc = con.getResponseCode();
		if (sc == HttpURLConnection.HTTP_OK) {
			GleeCore.getInstance().saveAccountName(accountName, token);
			con.disconnect();
			return;
		} else if (sc == HttpURLConnection.HTTP_UNAUTHORIZED) {
			// not authorized
			Exception clearError = null;
			try {
				// Removes the rejected token from the cache so the next getToken fetches a fresh
				// one.
				GoogleAuthUtil.clearToken(context, token);
			} catch (Exception e) {
				clearError = e;
			}
			onError("Server auth error, please try again.", clearError);
			Log.i("TokenInfoTask",
					"Server auth error: " + readStream(con.getErrorStream()));
			con.disconnect();
			return;
		} else {
			onError("Server returned the following error code: " + sc, null);
			con.disconnect();
			return;
		}
	}

	/**
	 * Get a authentication token if one is not available. If the error is not
	 * recoverable then it displays the error message on parent activity right
	 * away.
	 */
	protected String fetchToken() throws IOException {
		try {
			// getToken blocks, so it is only reached from doInBackground.
			return GoogleAuthUtil.getToken(context, accountName, scope);
		} catch (UserRecoverableAuthException userRecoverableException) {
			// GooglePlayServices.apk is either old, disabled, or not present
			// so we need to show the user some UI in the activity to recover.
			GleeCore.getInstance().handleAuthException(
					userRecoverableException);
		} catch (GoogleAuthException fatalException) {
			// Some other type of unrecoverable exception has occurred.
			// Report and log the error as appropriate for your app.
			onError("Unrecoverable error " + fatalException.getMessage(),
					fatalException);
		}
		// After a recovery screen returns RESULT_OK under 1002, retryToken starts a new task.
		return null;
	}

	/**
	 * Method which runs in background thread.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		try {
			fetchUserInfo();
		} catch (IOException ex) {
			onError("Following Error occured, please try again. "
					+ ex.getMessage(), ex);
		} catch (JSONException e) {
			onError("Bad response: " + e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Extracts and displays an error message if the exception is not null.
	 * 
	 * @param msg
	 *            Error message to display
	 * @param e
	 *            Exception
	 */
	protected void onError(String msg, Exception e) {
		// Runs on the background thread. showToast posts to the UI thread, but onLoginCancel runs
		// on this thread.
		if (e != null) {
			Log.e("TokenInfoTask", "Exception: ", e);
		}
		GleeCore.showToast(msg);
		GleeCore.getInstance().loginCallback.onLoginCancel(null);
	}

}
