/*
 * Mutable event record: the name is fixed at construction, the tag can be replaced, and the
 * revenue is set as a pair.
 */
package com.jaltevia.ad.core.bean;

/**
 * One tracking event for the ad and analytics plugins: a name, an optional tag appended to it,
 * and for a purchase its revenue (amount and currency, empty when not set).
 */
public class EventBean {
    private String eventName;
    private String tag;
    /**
     * Revenue fields start as "" rather than null, so a non-purchase event reads "" for both.
     */
    private String amount = "";
    private String currency = "";

    public EventBean(String eventName, String tag) {
        this.eventName = eventName;
        this.tag = tag;
    }

    public String getEventName() {
        return eventName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Amount and currency are kept as text exactly as given; no number format is checked.
     */
    public void setRevenue(String amount, String currency) {
        this.amount = amount;
        this.currency = currency;
    }
}
