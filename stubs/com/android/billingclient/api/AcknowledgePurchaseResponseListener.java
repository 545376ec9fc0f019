// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient.api): receives the answer of acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
