// Stand-in for com.adjust.sdk.AdjustEventSuccess (Adjust attribution SDK): a tracked event.
package com.adjust.sdk;

public class AdjustEventSuccess {
    public String message;
    public String timestamp;
    public String adid;
    public String eventToken;

    @Override
    public String toString() {
        return "AdjustEventSuccess{eventToken=" + eventToken + ", message=" + message
                + ", timestamp=" + timestamp + ", adid=" + adid + "}";
    }
}
