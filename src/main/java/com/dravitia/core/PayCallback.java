package com.dravitia.core;

/**
 * A finished purchase. result is the purchase JSON: purchaseData and dataSignature.
 */
public interface PayCallback {

	public void onPaySuccess(String result);
}
