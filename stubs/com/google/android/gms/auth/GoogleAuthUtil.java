/*
 * Stand-in for Google Play services auth (not rebuilt here): tokens are the platform
 * AccountManager's for the device's Google accounts.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    private static final String ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        Account account = new Account(accountName, ACCOUNT_TYPE);
        AccountManager accountManager = AccountManager.get(context);
        // Only a token that AccountManager already holds is returned, whereas Play services'
        // getToken obtains a fresh one when needed.
        String token = accountManager.peekAuthToken(account, scope);
        if (token == null) {
            throw new UserRecoverableAuthException("NeedPermission", AccountManager.newChooseAccountIntent(
                    account, null, new String[]{ACCOUNT_TYPE}, null, scope, null, null));
        }
        return token;
    }

    public static void clearToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken(ACCOUNT_TYPE, token);
    }
}
