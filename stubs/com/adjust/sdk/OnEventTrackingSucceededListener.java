// Stand-in for com.adjust.sdk.OnEventTrackingSucceededListener (Adjust attribution SDK): an event was tracked.
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData);
}
