/*
 * Lazily creates a Logger on the first getLogger call and returns that instance afterwards.
 */
package com.jaltevia.log;

public class LogFactory {

    private static ILogger logger;

    public static ILogger getLogger() {
        if (logger == null) {
            logger = new Logger();
        }
        return logger;
    }
}
