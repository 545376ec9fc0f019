/*
 * The numbers rise from VERBOSE 2 to ASSERT 7, so a numeric comparison orders the levels by
 * severity.
 */
package com.jaltevia.log;

/**
 * Log levels with the numeric value Logger compares against (the android.util.Log priorities).
 */
public enum LogLevel {
    VERBOSE(2), DEBUG(3), INFO(4), WARN(5), ERROR(6), ASSERT(7);

    final int value;

    LogLevel(int value) {
        this.value = value;
    }
}
