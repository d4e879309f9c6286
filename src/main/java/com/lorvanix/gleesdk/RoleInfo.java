/*
 * Holds a game role's server and connection data, built only through parse from a fastjson
 * JSONObject.
 */
package com.lorvanix.gleesdk;

import com.alibaba.fastjson.JSONObject;

/**
 * 角色信息
 */
public class RoleInfo
{
    /**
     * The private constructor makes parse the only way to create an instance.
     */
    private RoleInfo(){}

    public int Id;                    //角色id
    public int ServerId;              //服务器id
    public String ServerCode;         //服务器唯一标识
    public String Token;              //角色认证Token
    public String AccessToken;              //平台访问Token
    public String Host;               //Socket连接用的域名
    public int Port;                  //Socket连接用的端口


    public static RoleInfo parse(JSONObject data)
    {
        RoleInfo info = new RoleInfo();

        info.Id = data.getIntValue("RoleInfo");
        info.ServerId = data.getIntValue("ServerId");
        info.ServerCode = data.getString("ServerCode");
        info.Token = data.getString("Token");
        info.AccessToken = data.getString("AccessToken");

        info.Host = data.getString("Host");
        // fastjson's getIntValue gives 0 for a missing key and getString gives null, so absent
        // fields do not throw here.
        info.Port = data.getIntValue("Port");

        return info;
    }
}
