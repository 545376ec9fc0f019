// Stand-in for com.adjust.sdk.AdjustAttribution (Adjust attribution SDK): where the install came
// from; clickLabel is null for an organic install.
package com.adjust.sdk;

public class AdjustAttribution {
    /**
     * Adjust's attribution also carries tracker, network, campaign, adgroup and creative fields;
     * this stub keeps only the click label.
     */
    public String clickLabel;

    @Override
    public String toString() {
        return "AdjustAttribution{clickLabel=" + clickLabel + "}";
    }
}
