// Stand-in for com.google.android.gms.games.Player (Google Play Games): the player of the signed-in
// local account.
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;

    Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
