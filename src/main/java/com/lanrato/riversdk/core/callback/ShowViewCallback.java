/*
 * Listener with one method for a view appearing and one for it going away.
 */
package com.lanrato.riversdk.core.callback;

/**
 * Told when a view the SDK opens is shown and when it goes away.
 */
public interface ShowViewCallback {
    void onViewShow();

    void onViewDismiss();
}
