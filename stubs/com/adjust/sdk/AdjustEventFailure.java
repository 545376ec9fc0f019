// Stand-in for com.adjust.sdk.AdjustEventFailure (Adjust attribution SDK): an event that was not
// tracked.
package com.adjust.sdk;

public class AdjustEventFailure {
    public String message;
    public String timestamp;
    public String adid;
    public String eventToken;

    @Override
    public String toString() {
        return "AdjustEventFailure{eventToken=" + eventToken + ", message=" + message
                + ", timestamp=" + timestamp + ", adid=" + adid + "}";
    }
}
