/*
 * Generic success-or-failure callback that carries no payload.
 */
package com.dravitia.core;

public interface ResultCallback {

	public void onSuccess();
	public void onFail();
}
