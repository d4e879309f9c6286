/*
 * Holds the server settings read when requests are built; the constructor turns the cp flag into
 * the text "true" or "false" for sending as a form value.
 */
package com.lorvanix.gleesdk.net;

public class Config {
    public Config(String url,String platform,String channelId,boolean cp,String sdkVersion,String servkey)
    {
        BASE_URL = url;
        PLATFORM_ID = platform;
        CHANNEL_ID = channelId;
        CP = cp?"true":"false";
        SDK_VERSION =sdkVersion;
        SERVER_KEY = servkey;
    }
    public String BASE_URL = "";
    public String PLATFORM_ID = "";
    public String CHANNEL_ID = "";
    public String CP = "";
    public String SDK_VERSION="";
    public String SERVER_KEY= "";

}
