// Stand-in for com.adjust.sdk.OnAttributionChangedListener (Adjust attribution SDK): the attribution of the install changed.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
