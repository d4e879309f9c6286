/*
 * Receives the outcome of HttpClient.send: parsed JSON, or error and message.
 */
package com.lorvanix.gleesdk.net;

import com.alibaba.fastjson.JSONObject;

public interface ResponseCallback {
      void onSuccess(JSONObject node);
     void onFail(String error, String errorMsg);
}
