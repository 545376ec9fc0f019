// Stand-in for com.adjust.sdk.AdjustEvent (Adjust attribution SDK): an event named by its token.
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
