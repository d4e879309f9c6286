/*
 * Builds one ApiRequest per server endpoint from the shared Config and hands it to the HttpClient
 * singleton, which answers asynchronously through the given ResponseCallback. Login and bind calls
 * add a millisecond timestamp "t" and call sign() after all parameters, so the Sign value covers
 * them. Session-bound calls send a cookie of the form "ss-id=<session>; X-UAId=<user>", which
 * sign() never reads. Calls that add no parameters go out as GET requests, because ApiRequest only
 * builds a form body when parameters exist.
 */
package com.lorvanix.gleesdk.api;

import com.lorvanix.gleesdk.Core;
import com.lorvanix.gleesdk.UserInfo;
import com.lorvanix.gleesdk.net.ApiRequest;
import com.lorvanix.gleesdk.net.HttpClient;
import com.lorvanix.gleesdk.net.ResponseCallback;

public class ServerApi {

    /**
     * Not signed; the player is identified only by the cookie, e.g. sessionId "abc" and userId
     * "42" give "ss-id=abc; X-UAId=42". iscp carries Config.CP, which is the text "true" or
     * "false".
     */
    public static void roleLogin(UserInfo userInfo,String serverCode,ResponseCallback callback)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(Core.getInstance().getConfig().BASE_URL+"/role/loginv2?format=json");
        request.addParam("channelId", Core.getInstance().getConfig().CHANNEL_ID);
        request.addParam("t",String.valueOf(System.currentTimeMillis()));
        request.addParam("servercode",serverCode);
        request.addParam("versionstr",Core.getInstance().getConfig().SDK_VERSION);
        request.addParam("iscp",Core.getInstance().getConfig().CP);
        request.setCookie(String.format("ss-id=%s; X-UAId=%s",userInfo.sessionId,userInfo.userId));
        HttpClient.getInstance().send(request,callback);
    }

    /**
     * Takes account and passward from Core's account info instead of from arguments; otherwise it
     * sends the same request as loginWithCredentials.
     */
    public static void accountLogin(ResponseCallback callback)
{
        ApiRequest request = new ApiRequest();
        request.setUrl(Core.getInstance().getConfig().BASE_URL+"/auth/mrgleegame?format=json");
        request.addParam("username", Core.getInstance().getAccountInfo().account);
        request.addParam("password", Core.getInstance().getAccountInfo().passward);
        request.addParam("platformid",Core.getInstance().getConfig().PLATFORM_ID);
        request.addParam("t",String.valueOf(System.currentTimeMillis()));
        // Signing comes last, so username, password, platformid and t are all folded into the
        // signature.
        request.sign();
        HttpClient.getInstance().send(request,callback);
}

/**
 * The callback comes first here, unlike most other methods in this class.
 */
public static void loginWithCredentials(ResponseCallback callback,String account,String password)
{
    ApiRequest request = new ApiRequest();
    request.setUrl(Core.getInstance().getConfig().BASE_URL+"/auth/mrgleegame?format=json");
    request.addParam("username",account);
    request.addParam("password", password);
    request.addParam("platformid",Core.getInstance().getConfig().PLATFORM_ID);
    request.addParam("t",String.valueOf(System.currentTimeMillis()));
    request.sign();
    HttpClient.getInstance().send(request,callback);
}
	
/**
 * Hits the same URL as bindGoogleAccount, but without action and bv and without a cookie.
 */
public static void googleLogin(String id,String token,ResponseCallback callback)
{
    ApiRequest request = new ApiRequest();
    request.setUrl(Core.getInstance().getConfig().BASE_URL+"/auth/googlev2?format=json");
    request.addParam("platformid",Core.getInstance().getConfig().PLATFORM_ID);
    request.addParam("t",String.valueOf(System.currentTimeMillis()));
    request.addParam("token",token);
    request.addParam("uid",id);
    request.sign();
    HttpClient.getInstance().send(request,callback);
}


    /**
     * Unsigned; DevId is the current millisecond count, Sid is the integer as text, and Provider
     * is always "google".
     */
    public static void submitPayment(String sessionId,
                                     String userId,
                                     String data,
                                     int sid,
                                     String args,
                                     ResponseCallback callback)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(Core.getInstance().getConfig().BASE_URL+"/pay2?format=json");
        request.addParam("Provider", "google");
        request.addParam("Version", Core.getInstance().getConfig().SDK_VERSION);
        request.addParam("Data", data);
        request.addParam("Sid", String.valueOf(sid));
        request.addParam("DevId", String.valueOf(System.currentTimeMillis()));
        request.addParam("Args", args);
        request.setCookie(String.format("ss-id=%s; X-UAId=%s",sessionId,userId));
        HttpClient.getInstance().send(request,callback);
    }
    /**
     * action "BIND" and bv "v2" tell this apart from googleLogin on the same URL, and the cookie
     * ties the binding to an existing session.
     */
    public static void bindGoogleAccount(String id,
    String token,
    String sessionId,
    String userId,
    ResponseCallback callback)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(Core.getInstance().getConfig().BASE_URL + "/auth/googlev2?format=json");
        request.addParam("platformid", Core.getInstance().getConfig().PLATFORM_ID);
        request.addParam("t", String.valueOf(System.currentTimeMillis()));
        request.addParam("token", token);
        request.addParam("uid", id);
        request.addParam("action", "BIND");
        request.addParam("bv", "v2");
        request.setCookie(String.format("ss-id=%s; X-UAId=%s", sessionId, userId));
        request.sign();
        HttpClient.getInstance().send(request, callback);
    }
    /**
     * No parameters, so this is a GET with no cookie and no signature.
     */
    public static void requestRandomUp(ResponseCallback callback)
    {
        ApiRequest request = new ApiRequest();
        request.setUrl(Core.getInstance().getConfig().BASE_URL + "/randomup?format=json");
        HttpClient.getInstance().send(request, callback);
    }
    /**
     * Same request shape as googleLogin, sent to the Facebook endpoint.
     */
    public static void facebookLogin(String id,String token,ResponseCallback callback)
{
        ApiRequest request = new ApiRequest();
        request.setUrl(Core.getInstance().getConfig().BASE_URL+"/auth/facebookv2?format=json");
        request.addParam("platformid",Core.getInstance().getConfig().PLATFORM_ID);
        request.addParam("t",String.valueOf(System.currentTimeMillis()));
        request.addParam("token",token);
        request.addParam("uid",id);
        request.sign();
        HttpClient.getInstance().send(request,callback);
    }
	
	public static void bindFacebookAccount(String id,
	String token,
	String sessionId,
                                    String userId,
                                    ResponseCallback callback)
{
        ApiRequest request = new ApiRequest();
        request.setUrl(Core.getInstance().getConfig().BASE_URL+"/auth/facebookv2?format=json");
        request.addParam("platformid",Core.getInstance().getConfig().PLATFORM_ID);
        request.addParam("t",String.valueOf(System.currentTimeMillis()));
        request.addParam("token",token);
        request.addParam("uid",id);
        request.addParam("action","BIND");
        request.addParam("bv","v2");
        // Here the cookie is set after signing; the order has no effect because sign() reads only
        // the parameters.
        request.sign();
        request.setCookie(String.format("ss-id=%s; X-UAId=%s",sessionId,userId));
        HttpClient.getInstance().send(request,callback);
    }

    /**
     * A parameterless GET, like requestRandomUp.
     */
    public static void fetchProtocol(ResponseCallback callback)
{
        ApiRequest request = new ApiRequest();
        request.setUrl(Core.getInstance().getConfig().BASE_URL+"/protocal?format=json");
        HttpClient.getInstance().send(request,callback);
    }

}
