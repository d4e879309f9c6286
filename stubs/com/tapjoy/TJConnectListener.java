/*
 * Stand-in for the Tapjoy ad SDK (ads are not rebuilt here): the outcome of connect.
 */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectFailure();

    void onConnectSuccess();
}
