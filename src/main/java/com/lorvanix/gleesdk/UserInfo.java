/*
 * Models a logged-in user and stores one record per login type in the "UserInfoPrefsFile"
 * preferences. Each login type's name is a key holding that user's toString form.
 * "KeyForLoginTypes" holds the type names joined by "&", oldest first and most recent last.
 * getLastRecord reads the last entry, getUserList lists entries newest first, onUserLogin and
 * onUserBind move a type to the end, and removeUser drops it. parse(String) reverses toString,
 * while parse(JSONObject) reads a server response.
 */
package com.lorvanix.gleesdk;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class UserInfo
{
    /**
     * The private constructor leaves the two parse methods as the only way to create an instance.
     */
    private UserInfo()
    {
    }

    public String userId;
    /**
     * The enum name doubles as the preferences key, so at most one user is stored per login type.
     */
    public Core.LoginType loginType;
    public String name;
    public String createTime;
    public String token;
    public String sessionId;

    /**
     * @return 最后登录的UserInfo
     */
    public static UserInfo getLastRecord()
    {
        UserInfo info = null;
        SharedPreferences shared = Core.getInstance().getSharedPreferencesByKey("UserInfoPrefsFile");

        String logintypes = shared.getString("KeyForLoginTypes", null);

        if (logintypes != null && !logintypes.isEmpty())
        {
            String[] types = logintypes.split("&");
            // For example, "Guest&Facebook" splits into ["Guest","Facebook"], and the record under
            // "Facebook" is returned.
            String lastType = types[types.length - 1];

            String uinfo = shared.getString(lastType, "");
            // A listed type with no stored record is logged as an error, and null is returned.
            if (uinfo.isEmpty())
            {
                Core.getInstance().log("cannot find userInfo for login type:" + lastType, Log.ERROR);
            }
            else
            {
                info = UserInfo.parse(uinfo);
            }
        }
        return info;
    }

    public static void getUserList(List<UserInfo> userList)
    {
        // The caller's list is cleared and filled in place.
        userList.clear();
        SharedPreferences shared = Core.getInstance().getSharedPreferencesByKey("UserInfoPrefsFile");

        String logintypes = shared.getString("KeyForLoginTypes", null);

        if (logintypes != null && !logintypes.isEmpty())
        {
            String[] types = logintypes.split("&");
            // Walking from the end puts the most recent login first in the list.
            for (int i = types.length - 1; i >= 0; i--)
            {
                String uinfo = shared.getString(types[i], "");
                userList.add(UserInfo.parse(uinfo));
            }
        }
    }

    /**
     * 缓存绑定用户的信息
     */
    public static void onUserBind(UserInfo userInfo)
    {
        //登录方式
        String guestTypeStr = Core.LoginType.Guest.name();
        // Binding replaces the guest identity, so the Guest record and its list entry are both
        // removed.
        String loginTypeStr = userInfo.loginType.name();

        SharedPreferences shared = Core.getInstance().getSharedPreferencesByKey("UserInfoPrefsFile");
        SharedPreferences.Editor editor = shared.edit();

        //移除游客登录状态
        editor.remove(guestTypeStr);

        //插入新登录方式
        String logintypes = shared.getString("KeyForLoginTypes", null);
        StringBuilder sb = new StringBuilder();
        if (logintypes != null && !logintypes.isEmpty())
        {
            String[] types = logintypes.split("&");
            for (String type : types)
            {
                // For example, list "Guest&Facebook" with a Google bind drops Guest, keeps
                // Facebook, and gives "Facebook&Google".
                if (!type.equals(guestTypeStr) && !type.equals(loginTypeStr))
                {
                    sb.append(type).append("&");
                }
            }
        }
        sb.append(loginTypeStr);

        editor.putString(loginTypeStr, userInfo.toString());

        // The Guest removal, the new record and the new list are written together by one
        // synchronous commit.
        editor.putString("KeyForLoginTypes", sb.toString()).commit();
    }

    /**
     * 缓存登录用户的信息
     *
     * @param userInfo
     */
    public static void onUserLogin(UserInfo userInfo)
    {
        SharedPreferences shared = Core.getInstance().getSharedPreferencesByKey("UserInfoPrefsFile");
        String logintypes = shared.getString("KeyForLoginTypes", null);
        StringBuilder sb = new StringBuilder();
        SharedPreferences.Editor editor;
        String loginTypeStr = userInfo.loginType.name();
        // The logged-in type is moved to the end. For example, "Guest&Google" with a Guest login
        // becomes "Google&Guest"; an empty or missing list becomes just that type.
        if (logintypes == null || logintypes.isEmpty())
        {
            sb.append(loginTypeStr);
        }
        else
        {
            String[] types = logintypes.split("&");
            for (String type : types)
            {
                if (!type.equals(loginTypeStr))
                {
                    sb.append(type).append("&");
                }
            }
            sb.append(loginTypeStr);
        }
        editor = shared.edit();
        editor.putString("KeyForLoginTypes", sb.toString()).putString(userInfo.loginType.name(), userInfo.toString()).commit();
    }

    /**
     * 移除登录用户的信息
     *
     * @param userInfo
     */
    public static void removeUser(UserInfo userInfo)
    {
        String loginTypeStr = userInfo.loginType.name();
        SharedPreferences shared = Core.getInstance().getSharedPreferencesByKey("UserInfoPrefsFile");
        SharedPreferences.Editor editor = shared.edit();
        editor.remove(loginTypeStr);

        String logintypes = shared.getString("KeyForLoginTypes", null);
        StringBuilder sb = new StringBuilder();
        if (logintypes != null && !logintypes.isEmpty())
        {
            String[] types = logintypes.split("&");
            for (String type : types)
            {
                if (!type.equals(loginTypeStr))
                {
                    sb.append(type).append("&");
                }
            }
            // The trailing "&" is trimmed. For example, removing Google from "Guest&Google" gives
            // "Guest&", then "Guest". Removing the only entry stores "", which the readers treat
            // as no records.
            if (sb.length() > 0)
            {
                sb.deleteCharAt(sb.length() - 1);
            }
            editor.putString("KeyForLoginTypes", sb.toString()).commit();
        }
    }


    public static UserInfo parse(JSONObject json)
    {
        UserInfo info = new UserInfo();
        info.userId = json.getString("UserId");
        String type = json.getString("Provider");
        // The server's Provider strings map to login types here. An unmatched provider leaves
        // loginType null.
        if (type.equals("mrgleegame"))
        {
            info.loginType = Core.LoginType.Guest;
        }
        else if (type.equals("googlev2"))
        {
            info.loginType = Core.LoginType.Google;
        }
        else if (type.equals("facebookv2"))
        {
            info.loginType = Core.LoginType.Facebook;
        }
        info.name = json.getString("DisplayName");
        info.createTime = json.getString("CreatedAtUtc");
        info.token = json.getString("Token");
        info.sessionId = json.getString("SessionId");
        return info;
    }

    public static UserInfo parse(String str)
    {
        // Fields are read in toString order. The name, the one free-text field, is everything
        // between the type and the last three fields, so only it may contain "&". A null field
        // comes back as the text "null".
        String[] split = str.split("&", -1);
        // The -1 limit keeps trailing empty strings, so an empty last field still yields all six
        // slots.
        int last = split.length - 1;
        UserInfo info = new UserInfo();
        info.userId = split[0];
        // Enum.valueOf throws IllegalArgumentException for a name that is not a LoginType.
        info.loginType = Core.LoginType.valueOf(split[1]);
        // For example, "42&Google&a&b&t0&tk&s1" has 7 parts and last is 6. copyOfRange(2,4) gives
        // the name "a&b", and createTime is split[4].
        info.name = TextUtils.join("&", Arrays.copyOfRange(split, 2, last - 2));
        info.createTime = split[last - 2];
        info.token = split[last - 1];
        info.sessionId = split[last];
        return info;
    }

    @Override
    public String toString()
    {
        // This is the "&"-joined storage form that parse(String) reads back; the field order must
        // stay in step with it.
        return userId + "&" + loginType.toString() + "&" + name + "&" + createTime + "&" + token + "&" + sessionId;
    }

    public String getString()
    {
        StringBuilder sb = new StringBuilder();
        // A line-per-field display form with labels, including the token; parse(String) cannot
        // read it back.
        sb.append("UID:").append(userId).append("\n")
                .append("LoginType:").append(loginType.toString()).append("\n")
                .append("UserName:").append(name).append("\n")
                .append("CreateTime:").append(createTime).append("\n")
                .append("Token:").append(token).append("\n")
                .append("SessionId:").append(sessionId)
        ;
        return sb.toString();
    }
}
