/*
 * Receives login outcomes from GleeCore; the Google token path passes null as the type, and the
 * other paths pass their LoginType.
 */
package com.dravitia.core;

public interface LoginCallback{

	public void onLoginSuccess(GleeCore.LoginType type, String userID, String token);
	public void onLoginCancel(GleeCore.LoginType type);
	public void onLoginFail(GleeCore.LoginType type, String errorCode);	
}
