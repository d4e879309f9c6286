/*
 * Wraps one lazily created OkHttpClient, with a 5-second connect timeout, behind a singleton. send
 * shows the loading dialog, enqueues the request asynchronously and hides the dialog on either
 * outcome. Results are mapped onto ResponseCallback: onSuccess only for HTTP 200 with a JSON
 * object lacking ResponseStatus, and onFail otherwise. Callbacks run on OkHttp's background
 * thread.
 */
package com.lorvanix.gleesdk.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dravitia.core.R;
import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.UI.LoadingDialogManager;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class HttpClient {
    private static HttpClient instance;
    private HttpClient(){}
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .build();

    public static HttpClient getInstance()
    {
        if(instance == null)
        {
            instance = new HttpClient();
        }
        return instance;
    }

    public void send(final ApiRequest request, final ResponseCallback callback)
    {
        LoadingDialogManager.showLoading();
        client.newCall(request.buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LoadingDialogManager.hideLoading();
                // In debug mode the exception text goes to both arguments; otherwise the message
                // is a localized tip for UnknownHostException and an empty string for anything
                // else.
                if(Core.DEVELOP_MODE == Core.DevelopModel.Debug) {
                    callback.onFail(e.toString(), e.toString());
                }
                else
                {
                    String errorTip = "";
                    if(e instanceof UnknownHostException)
                    {
                        errorTip = Core.getInstance().getResource(R.string.unkhnownhostexception_tip);
                    }
                    callback.onFail(e.toString(),errorTip);
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LoadingDialogManager.hideLoading();
                int result = response.code();
                if (result == 200) {
                    // string() reads the whole body and closes it.
                    String s = response.body().string();
                    JSONObject repNode;
                    try {
                        repNode = JSON.parseObject(s);
                    } catch (JSONException e) {
                        repNode = null;
                    }
                    // A body that is not a JSON object, or parses to null, is reported with the raw
                    // text in error and a null message.
                    if (repNode == null) {
                        callback.onFail("invalid response:" + s, null);
                    } else {
                        // The server can report an error inside a 200 response; its ErrorCode and
                        // Message become the error and message passed to onFail.
                        if (repNode.containsKey("ResponseStatus")) {
                            JSONObject statusNode = repNode.getJSONObject("ResponseStatus");
                            callback.onFail(statusNode.getString("ErrorCode"),statusNode.getString("Message"));
                        } else {
                            callback.onSuccess(repNode);
                        }
                    }
                } else {
                    response.close();
                    // Both arguments carry the status, e.g. "httpcode:404".
                    callback.onFail("httpcode:" + result, "httpcode:" + result);
                }
            }
        });
    }
}
