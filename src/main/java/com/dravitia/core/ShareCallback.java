/*
 * Receives the outcome of GleeCore's Facebook share dialog; errors arrive as the exception's
 * string form.
 */
package com.dravitia.core;

public interface ShareCallback {

	public void onShareSucssee();
	public void onShareCancel();
	public void onShareError(String msg);

}
