/*
 * Keeps a username/password pair and saves the latest one in the "AccountPrefsFile" preferences
 * under "AccountInfo" as one "account&passward" string. onAccountInfo writes that string with
 * toString, and getLastAccount reads it back through parse(String), so the two formats must stay
 * matched. parse(JSONObject) builds an instance from a server reply's "username" and "password"
 * fields.
 */
package com.lorvanix.gleesdk;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;

public class AccountInfo {
    public String account;
    public String passward;

    private AccountInfo(){

    }

    public static AccountInfo getLastAccount() {
        SharedPreferences sharedPreferences = Core.getInstance().getSharedPreferencesByKey("AccountPrefsFile");
        String accountStr = sharedPreferences.getString("AccountInfo","");
        return parse(accountStr);
    }

    public static void onAccountInfo(AccountInfo accountInfo) {
        SharedPreferences sharedPreferences = Core.getInstance().getSharedPreferencesByKey("AccountPrefsFile");
        sharedPreferences.edit().putString("AccountInfo",accountInfo.toString()).commit();
    }

    public static AccountInfo parse(JSONObject json){
        AccountInfo account = new AccountInfo();
        account.account = json.getString("username");
        account.passward = json.getString("password");
        return  account;
    }

    public static AccountInfo parse(String data){
        if(data.isEmpty()){ return null;}
        // A limit of 2 cuts only at the first "&", so "bob&pa&ss" gives account "bob" and passward
        // "pa&ss". A string with no "&" yields one element, so null is returned.
        String info[] = data.split("&", 2);
        if(info.length>1){
            AccountInfo account = new AccountInfo();
            account.account = info[0];
            account.passward = info[1];
            return account;
        }
        return null;
    }

    public String getString(){
        return "Account:"+account+"\nPassward:"+passward;
    }

    @Override
    public String toString() {
        return account+"&"+passward;
    }
}
