/*
 * Logging contract used across the SDK: leveled printf-style methods plus level configuration that
 * lockLogLevel can freeze.
 */
package com.jaltevia.log;

public interface ILogger {
    void setLogLevel(LogLevel logLevel, boolean productionEnvironment);

    void setLogLevelString(String logLevelString, boolean productionEnvironment);

    void verbose(String format, Object... args);

    void debug(String format, Object... args);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    /**
     * In Logger this is the only output method not silenced by the production flag.
     */
    void warnInProduction(String format, Object... args);

    void error(String format, Object... args);

    void Assert(String format, Object... args);

    void lockLogLevel();
}
