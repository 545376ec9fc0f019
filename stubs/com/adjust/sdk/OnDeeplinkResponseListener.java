// Stand-in for com.adjust.sdk.OnDeeplinkResponseListener (Adjust attribution SDK): a deferred deep
// link arrived; true lets Adjust open it. An organic install brings none, so the stand-in never calls it.
package com.adjust.sdk;

import android.net.Uri;

public interface OnDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
