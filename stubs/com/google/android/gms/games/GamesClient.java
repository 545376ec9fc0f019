// Stand-in for com.google.android.gms.games.GamesClient (Google Play Games): keeps the view that
// Play Games pop-ups would be shown over.
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private View viewForPopups;

    GamesClient() {
    }

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}
