/*
 * Process-wide singleton that ties one Activity to Facebook login, sharing and event logging, and
 * to two Google sign-in paths: an account picker plus OAuth token, and the Games API client. It
 * also hands in-app purchases to BillingManager. init must run first, since it builds the callback
 * manager, share dialog, events logger and GoogleApiClient that later calls use. The hosting
 * Activity forwards its results and lifecycle calls here. Request codes 1000 to 1002 drive the
 * token path, signInRequestCode drives Games resolution, and results are then passed to
 * BillingManager. Login, share and payment outcomes go to the most recently supplied callbacks.
 */
package com.dravitia.core;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collection;

public class GleeCore implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * GoogleV2 marks the Games client path; onStart, onStop and signOut check for it to decide
	 * whether apiClient is involved.
	 */
	public static enum LoginType
	{
		Facebook,Google,GoogleV2
	}

	/**
	 * Host for dialogs, toasts and startActivityForResult; init sets it from the context and
	 * setActivity can replace it.
	 */
	protected Activity activity;
	protected Context context;
	protected LoginType loginType;
	/**
	 * Google account chosen in the picker under request 1000; while it is null, startGoogleSignIn
	 * opens the picker instead of requesting a token.
	 */
	private String accountName = null;
	protected LoginCallback loginCallback;
	protected ShareCallback shareCallback;
	protected PayCallback payCallback;

	private AppEventsLogger eventsLogger;

	private static GleeCore instance = null;
	private GoogleApiClient apiClient;

	/**
	 * Set while a resolution activity is open so repeated connection failures are ignored until
	 * the signInRequestCode result arrives.
	 */
	private boolean resolvingConnection = false;
	/**
	 * Lets the first connection failure start a resolution even without an explicit sign-in; it is
	 * cleared after that first attempt.
	 */
	private boolean autoResolve = true;
	private static int signInRequestCode = 9001;
	/**
	 * True from signInGoogle until a failure is handled, the resolution result returns, or signOut
	 * runs; while set, onConnectionFailed may start a resolution.
	 */
	private boolean signingIn = false;
	/**
	 * Last player seen in onConnected; while it is null, the next connection is reported as a
	 * login.
	 */
	private Player currentPlayer = null;

	/**
	 * Shared by Facebook login and the share dialog; their callbacks fire only because
	 * onActivityResult feeds every result into it.
	 */
	private CallbackManager callbackManager;
	protected ShareDialog shareDialog;


	protected FacebookCallback<Sharer.Result> facebookShareCallback;

	//Singleton
	private GleeCore() {
	}
	/**
	 * Lazily creates the single instance, which TokenInfoTask and the static helpers reach through
	 * this method.
	 */
	public static GleeCore getInstance()
	{
		if(instance == null)
		{
			instance = new GleeCore();
		}
		return instance;
	}

	
	/**
	 * Re-requests the profile token after the user fixed an auth problem, only when that screen
	 * returned OK with data.
	 */
	private void retryToken(int responseCode,Intent data ){
		if(data!=null&&responseCode==Activity.RESULT_OK){
			Log.i("Test","Retrying");
			new TokenInfoTask(activity,accountName,"oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
		}	
	}
	
	/**
	 * With no account yet, opens the account picker under request 1000, and onActivityResult calls
	 * back here with the chosen name. With an account, starts TokenInfoTask if the network is up,
	 * otherwise shows a toast.
	 */
	private void startGoogleSignIn(Activity activity){
		if(accountName==null){
		      Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false,null, null, null, null);
		      activity.startActivityForResult(intent, 1000);
		}else{
			if (isNetworkAvailable()) {
	        new TokenInfoTask(this.activity,accountName,"oauth2:https://www.googleapis.com/auth/userinfo.profile").execute();
			} else {
			  Toast.makeText(this.activity, "No network connection available",Toast.LENGTH_SHORT).show();
			}
		}	
	}
	
	/**
	 * Posts to the UI thread so background code such as TokenInfoTask can call it; it reads the
	 * singleton's activity, so init or setActivity must have run.
	 */
	static void showToast(final String message) {
		final Activity activity = GleeCore.getInstance().activity;
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Sets GoogleV2 before connecting, so onConnected reports that type; signingIn lets a failure
	 * start a resolution.
	 */
	private void signInGoogle() {
		this.setLoginType(LoginType.GoogleV2);
		signingIn = true;
		apiClient.connect();
	}
	
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // No active network, or one that is not connected, counts as unavailable.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	//Called by Activity
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("Test", "----------------onActivityResult--------------resultCode:"+resultCode);
		// Facebook login and share results are dispatched first, whatever the request code.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		// Request 1000 is the account picker. On OK it stores the name and calls startGoogleSignIn
		// again, which now takes the token branch.
		if (requestCode == 1000) {
		  if (resultCode == Activity.RESULT_OK) {
		    accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		    startGoogleSignIn(activity);
		  } else if (resultCode == Activity.RESULT_CANCELED) {
		    Toast.makeText(activity, "You must pick an account", Toast.LENGTH_SHORT).show();
		    this.loginCallback.onLoginCancel(null);
		  }
		}else if((requestCode == 1001 || requestCode==1002) && resultCode == Activity.RESULT_OK){
			retryToken(resultCode,data);
			return;
		}else if(requestCode == signInRequestCode) {
			signingIn = false;
			resolvingConnection = false;
			if (resultCode == Activity.RESULT_OK) {
				if(!apiClient.isConnecting())
				{
					apiClient.connect();
				}
			} else {
				BaseGameUtils.showSignInErrorDialog(activity,requestCode, resultCode, R.string.signin_other_error);
			}
		}
		
		// All remaining results, including unmatched request codes, are passed to BillingManager.
		BillingManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	
	public void startPayment(int index,PayCallback cb)
	{
		// Replaces any earlier pay callback, so only the latest purchase's callback is kept.
		payCallback = cb;
		BillingManager.getInstance().purchase(index);
	}
	 
	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}
	
	
	//Init Facebook
	public void init(Context context,LoginCallback loginCallback)
	{
		// context must be an Activity, since it is cast and used as the dialog host.
		// callbackManager is created before the login and share callbacks are registered on it.
		this.context = context;
		this.activity = (Activity)this.context;
		this.loginCallback = loginCallback;
		FacebookSdk.sdkInitialize(this.context.getApplicationContext());
	    callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
		        @Override
		        public void onSuccess(LoginResult loginResult) {
		 			Log.d("Test","onSuccess");
		 			AccessToken token = loginResult.getAccessToken();
		        	// Making the token current lets loginFacebook(true) reuse it later while it is
		        	// unexpired.
		        	AccessToken.setCurrentAccessToken(token); 
		 			// loginType is whatever setLoginType last stored; loginFacebook sets Facebook
		 			// before starting the login.
		 			GleeCore.this.loginCallback.onLoginSuccess(loginType, token.getUserId(), token.getToken());
		        }
		
		        @Override
		        public void onCancel() {
		 			Log.d("Test","LoginCancel");
		 			GleeCore.this.loginCallback.onLoginCancel(loginType);
		        }
		
		        @Override
		        public void onError(FacebookException exception) {
		 			Log.d("Test","onError");
		 			// An authorization error with a stored token logs out first, so the next
		 			// attempt starts a fresh login; every error reaches the callback as a cancel.
		 			if(exception instanceof FacebookAuthorizationException)
		 			{
		 			AccessToken token = AccessToken.getCurrentAccessToken();
		 			if (token != null) {
		 			    LoginManager.getInstance().logOut();  
		 			}
		 			}
					Toast.makeText(activity,"LoginError:" + exception.getLocalizedMessage(),Toast.LENGTH_LONG).show();
		 			GleeCore.this.loginCallback.onLoginCancel(loginType);
		 		}
		});
		
		eventsLogger = AppEventsLogger.newLogger(this.context);
		eventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);

		//Init Google Play billing
		BillingManager.getInstance().bindService();
  
		//Init Googel Game Service
		apiClient = new GoogleApiClient.Builder(this.context)
        .useDefaultAccount()
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Games.API).addScope(Games.SCOPE_GAMES)
        .build();
		
		//Init Facebook Share
	    shareDialog = new ShareDialog(activity);
	    // Forwards share outcomes to whichever ShareCallback the last share call stored.
	    facebookShareCallback = new FacebookCallback<Sharer.Result>() {

		@Override
			public void onSuccess(Sharer.Result result) {
				shareCallback.onShareSucssee();
			}
			
			@Override
			public void onCancel() {
				shareCallback.onShareCancel();
			}
			
			@Override
			public void onError(FacebookException error) {
				shareCallback.onShareError(error.toString());
			}
		};
	    shareDialog.registerCallback(callbackManager, facebookShareCallback);
	}
	
	public void sharePhoto(Bitmap photo,ShareCallback cb)
	{
		// sharePhoto, shareVideo and shareLink each replace shareCallback, so only the latest
		// share receives the outcome.
		shareCallback = cb;
		SharePhoto photoSharing = new SharePhoto.Builder()
	    .setBitmap(photo)
	    .build();
		SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photoSharing).build();
		showShareDialog(content);
	}
	
	public void shareVideo(Uri video,ShareCallback cb)
	{
		shareCallback = cb;
		ShareVideo shareVideo = new ShareVideo.Builder()
		    .setLocalUrl(video)
		    .build();
		ShareVideoContent content = new ShareVideoContent.Builder().setVideo(shareVideo).build();
		showShareDialog(content);
	}
	
	public void showShareDialog(ShareContent content)
	{
	    // When canShow is false, nothing is shown and no share callback fires.
	    if (ShareDialog.canShow(SharePhotoContent.class)) {
	        shareDialog.show(content);
	    }
	}

	
	protected void setLoginType(LoginType type)
	{
		this.loginType = type;
	}
	
	/**
	 * Runs on the UI thread because TokenInfoTask calls it from its background thread. Both
	 * branches use request code 1002, whose OK result makes onActivityResult retry the token.
	 */
	public void handleAuthException(final Exception e){
	    activity.runOnUiThread(new Runnable() {
	      public void run() {
	        if (e instanceof GooglePlayServicesAvailabilityException) {
	          // The Google Play services APK is old, disabled, or not present.
	          // Show a dialog created by Google Play services that allows
	          // the user to update the APK
	          int statusCode = ((GooglePlayServicesAvailabilityException)e)
	              .getConnectionStatusCode();
	          Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, activity, 1002);
	          dialog.show();
	        } else if (e instanceof UserRecoverableAuthException) {
	          // Unable to authenticate, such as when the user has not yet granted
	          // the app access to the account, but the user can fix this.
	          // Forward the user to an activity in Google Play services.
	          Intent intent = ((UserRecoverableAuthException)e).getIntent();
	          activity.startActivityForResult(intent, 1002);
	        }
	      }
	    });
	 }

	public void logEvent(String eventName)
	{
		eventsLogger.logEvent(eventName);
	}
	
	public void logEvent(String eventName,double value,Bundle bundle)
	{
		eventsLogger.logEvent(eventName,value,bundle);
	}
	
	public void logEvent(String eventName,Bundle bundle)
	{
		eventsLogger.logEvent(eventName,bundle);
	}
	
	public void startPayment(String itemName,PayCallback cb)
	{
		payCallback = cb;
		// Name-based counterpart of startPayment(int), going through launchPurchase instead of
		// purchase.
		BillingManager.getInstance().launchPurchase(itemName);
	}
	
	public void shareLink(String url,ShareCallback cb)
	{
		shareCallback = cb;
		ShareLinkContent content = new ShareLinkContent.Builder()
    	.setContentUrl(Uri.parse(url))
    	.build();
		showShareDialog(content);
	}

	/**
	 * Called from TokenInfoTask after the userinfo request returns HTTP 200. It stores the account
	 * under key Name in the GoogleAccountName preferences, then reports success with a null login
	 * type.
	 */
	protected void saveAccountName(final String account,final String token)
	{
		
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences settings = activity.getSharedPreferences("GoogleAccountName", Context.MODE_PRIVATE);
				settings.edit().putString("Name", account).commit();
				GleeCore.getInstance().loginCallback.onLoginSuccess(null, account, token);
			}
		});

	}
	
	
	//Facebook
	public void loginFacebook(boolean auto)
	{
		// With auto set and a current unexpired token it reports success without UI. Otherwise it
		// requests the user_friends read permission, and the result arrives through
		// callbackManager.
		this.setLoginType(LoginType.Facebook);
		AccessToken token = AccessToken.getCurrentAccessToken();
		if(auto&&token!=null&& !token.isExpired())
		{
		 Log.d("Test","auto login");
		 loginCallback.onLoginSuccess(loginType, token.getUserId(), token.getToken());
		}
		else
		{
		 Log.d("Test","logInWithPermission"); 
		 Collection<String> permis = new ArrayList<String>();
		 permis.add("user_friends");
		 LoginManager.getInstance().logInWithReadPermissions(activity, permis);
		}
	}
	

	//Lifecycle
	public void onDestroy()
	{
		BillingManager.getInstance().unbindService();
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}
	
	public void onStart()
	{
		// The Games client follows Activity start and stop only when GoogleV2 is the login type.
		if(loginType == LoginType.GoogleV2)
		{
			apiClient.connect();
		}
	}

	public void onStop()
	{
		if(loginType == LoginType.GoogleV2 && apiClient.isConnected())
		{
			apiClient.disconnect();
		}
	}

	
	public void switchAccount()
	{
		// On the UI thread, signOut drops the Games session and clears currentPlayer, then
		// signInGoogle reconnects, so onConnected reports the new account.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				signOut();
				signInGoogle();
			}
		});
	}
	
	public void signOut()
	{	
		// For GoogleV2 it signs out of Games and disconnects when connected; for any other type it
		// removes the stored Google account name from preferences.
		if(loginType == LoginType.GoogleV2)
		{
			signingIn= false;
			if(apiClient!=null){
			if (apiClient.isConnected()) {
				Games.signOut(apiClient);
				apiClient.disconnect();
			}
			}
			currentPlayer = null;
		}else{
			final Activity activity = this.activity;
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					SharedPreferences settings = GleeCore.getInstance().activity.getSharedPreferences("GoogleAccountName", Context.MODE_PRIVATE);
					settings.edit().remove("Name").commit();
				}
			});
		}
	}
	

	public void logOutFacebook()
	{	
		activity.runOnUiThread(new Runnable() {
				
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
			}
		});
	}
	//Google
	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d("Test","---------OnConnected-------------");

		// Success is reported with the account email and an empty token, and only when
		// currentPlayer was null before this connection.
		String email = Games.getCurrentAccountName(apiClient);
		Log.d("Test","the email is "+email);

		Player player = Games.Players.getCurrentPlayer(apiClient);
		String playerId = player.getPlayerId();
		if (currentPlayer == null) {
			Log.d("Test", "NewPlayerID:" + playerId);
			getInstance().loginCallback.onLoginSuccess(loginType, email, "");
		}
		currentPlayer = player;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// While a resolution activity is open, further failures are ignored.
		if (resolvingConnection) {
			return;
		}

		// A resolution is tried on an explicit sign-in or on the first failure while autoResolve
		// is still set. Both flags are then cleared, so later automatic failures stay silent until
		// signInGoogle runs again.
		if (signingIn || autoResolve) {
			autoResolve = false;
			signingIn = false;
			resolvingConnection = true;
			String message = activity.getString(R.string.signin_other_error);
			// If no resolution activity was launched (a dialog was shown or sending failed), the
			// flag is cleared at once, since no activity result will clear it.
			if (!BaseGameUtils.resolveConnectionResult(activity, apiClient, result, signInRequestCode, message)) {
				resolvingConnection = false;
			}
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects on suspension; currentPlayer stays set, so onConnected does not report a
		// second login.
		apiClient.connect();
	}
}
