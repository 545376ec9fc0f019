// Stand-in for com.adjust.sdk.OnEventTrackingFailedListener (Adjust attribution SDK): an event was not tracked.
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData);
}
