// Stand-in for com.facebook.LoggingBehavior (Facebook SDK debug logging kinds).
package com.facebook;

public enum LoggingBehavior {
    /**
     * The only kind here, where the SDK's enum lists several more.
     */
    APP_EVENTS
}
