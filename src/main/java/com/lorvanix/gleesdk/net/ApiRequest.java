/*
 * Collects a URL, an optional cookie and key-sorted form parameters, then turns them into an
 * OkHttp Request. If parameters exist, the request is a POST form; otherwise it is a GET. sign()
 * must follow every addParam call, since parameters added later are not covered by the signature.
 */
package com.lorvanix.gleesdk.net;

import android.util.Log;

import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.api.ApiHeaders;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;
import okhttp3.FormBody;

public class ApiRequest {
    private String cookie;
    private String url;
    /**
     * The TreeMap keeps keys in String order, which fixes both the signed concatenation order and
     * the form field order; a repeated key replaces the earlier value.
     */
    private TreeMap<String,String> params = new TreeMap<String,String>();
    // Signs the sorted parameter values together with the server key
    public void sign()
    {
        // v is added before concatenating, so it is signed too. Only the values are joined, in key
        // order, followed by SERVER_KEY; e.g. {platformid:"p", t:"5"} plus v:"2" gives "p52" plus
        // the key.
        params.put("v","2");
        Collection<String> values = params.values();
        StringBuilder sb = new StringBuilder();
        for (String v:values) {
            sb.append(v);
        }
        sb.append(Core.getInstance().getConfig().SERVER_KEY);
        params.put("Sign",ApiHeaders.sign(sb.toString()));
    }
    public void setUrl(String value)
    {
        url = value;
    }
    public void addParam(String key,String value)
    {
        params.put(key,value);
    }

    public Request buildRequest()
    {
        Log.d("Test", "Send------------:");
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Log.d("Test", url);
        // With no parameters no body is attached, so OkHttp sends a GET.
        if(!params.isEmpty())
        {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                formBuilder = formBuilder.add(entry.getKey(),entry.getValue());
                Log.d("Test", "Key:" + entry.getKey());
            }
            builder = builder.post(formBuilder.build());
        }
        // A null or empty cookie results in no Cookie header at all.
        if(cookie != null && !cookie.isEmpty())
        builder = builder.header("Cookie",cookie);
        else
            builder = builder.removeHeader("Cookie");
        builder = builder.header("Accept-Language",ApiHeaders.getAcceptLanguage());
        return builder.build();
    }
    public void setCookie(String value)
    {
        cookie = value;
    }
}
