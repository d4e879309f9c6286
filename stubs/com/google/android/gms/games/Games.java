/*
 * Stand-in for Google Play Games (not rebuilt here): the signed-in account and its player.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public interface PlayersApi {
        Player getCurrentPlayer(GoogleApiClient client);
    }

    /** The player of the signed-in account; its id is derived from the account's name. */
    public static final PlayersApi Players = new PlayersApi() {
        @Override
        public Player getCurrentPlayer(GoogleApiClient client) {
            final String accountName = client.getAccountName();
            if (accountName == null) {
                return null;
            }
            return new Player() {
                @Override
                public String getPlayerId() {
                    return "g" + Integer.toHexString(accountName.hashCode());
                }
            };
        }
    };

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.getAccountName();
    }

    public static void signOut(GoogleApiClient client) {
        client.disconnect();
    }
}
