/*
 * Writes printf-style messages to Logcat under the tag KarmaSDK. Each level method first returns
 * when the production flag is set (warnInProduction skips this check), then compares the
 * configured level's value with its own, formats the message with Locale.US and prefixes it with
 * the SDK version and the caller's file, line and method taken from the current stack trace. The
 * constructor sets DEBUG and a non-production mode; setLogLevel and setLogLevelString change both
 * until lockLogLevel is called, after which they are ignored. A formatting failure is caught and
 * reported as an error line holding the raw format and arguments.
 */
package com.jaltevia.log;

import android.util.Log;

import com.jaltevia.core.GameHelp;

import java.util.Arrays;
import java.util.Locale;

/**
 * 自定义log输出等级
 */
public class Logger implements ILogger {
    private static final String TAG = "KarmaSDK";
    private LogLevel logLevel;
    /**
     * When true, every output method except warnInProduction returns at once, whatever the level.
     */
    private boolean isProductionEnvironment = false;
    /**
     * Nothing in this class resets it, so locking is permanent for this instance.
     */
    private boolean logLevelLocked = false;
    private static final String formatErrorMessage = "Error formatting log message: %s, with params: %s";

    public Logger() {
        // Guarantees logLevel is non-null, which every output method dereferences.
        setLogLevel(LogLevel.DEBUG, false);
    }

    @Override
    public void setLogLevel(LogLevel logLevel, boolean productionEnvironment) {
        if (this.logLevelLocked) {
            return;
        }
        this.logLevel = logLevel;
        this.isProductionEnvironment = productionEnvironment;
    }

    @Override
    public void setLogLevelString(String logLevelString, boolean productionEnvironment) {
        if (logLevelString != null) {
            try {
                // Locale.US keeps "info" mapping to INFO on any device locale; a null or unknown
                // name leaves the current level and production flag unchanged.
                LogLevel logLevel = LogLevel.valueOf(logLevelString.toUpperCase(Locale.US));
                setLogLevel(logLevel, productionEnvironment);
            } catch (IllegalArgumentException e) {
                error("Malformed logLevel '%s', falling back to 'info'", logLevelString);
            }
        }
    }

    @Override
    public void verbose(String format, Object... args) {
        if (this.isProductionEnvironment) {
            return;
        }
        // A message prints when the configured level's value is at or below this level's value.
        if (logLevel.value <= LogLevel.VERBOSE.value) {
            try {
                // The stack must be captured directly inside each level method so that
                // buildPrefix's fixed index 3 lands on the method's caller.
                String prefix = buildPrefix(Thread.currentThread().getStackTrace());
                Log.v(TAG, prefix + formatString(format, args));
            } catch (Exception e) {
                // Catches format errors such as "%d" given "x" and logs the raw format and
                // Arrays.toString of the arguments instead.
                Log.e(TAG, formatString(formatErrorMessage, format,Arrays.toString(args)));
            }
        }
    }

    @Override
    public void debug(String format, Object... args) {
        if (this.isProductionEnvironment) {
            return;
        }
        if (logLevel.value <= LogLevel.DEBUG.value) {
            try {
                String prefix = buildPrefix(Thread.currentThread().getStackTrace());
                Log.d(TAG, prefix + formatString(format, args));
            } catch (Exception e) {
                Log.e(TAG, formatString(formatErrorMessage, format,Arrays.toString(args)));
            }
        }
    }

    @Override
    public void info(String format, Object... args) {
        if (this.isProductionEnvironment) {
            return;
        }
        if (logLevel.value <= LogLevel.INFO.value) {
            try {
                String prefix = buildPrefix(Thread.currentThread().getStackTrace());
                Log.i(TAG, prefix + formatString(format, args));
            } catch (Exception e) {
                Log.e(TAG, formatString(formatErrorMessage, format,Arrays.toString(args)));
            }
        }
    }

    @Override
    public void warn(String format, Object... args) {
        if (this.isProductionEnvironment) {
            return;
        }
        if (logLevel.value <= LogLevel.WARN.value) {
            try {
                String prefix = buildPrefix(Thread.currentThread().getStackTrace());
                Log.w(TAG, prefix + formatString(format, args));
            } catch (Exception e) {
                Log.e(TAG, formatString(formatErrorMessage, format,Arrays.toString(args)));
            }
        }
    }

    @Override
    public void warnInProduction(String format, Object... args) {
        // Has no production check, so it prints whenever the level allows WARN.
        if (logLevel.value <= LogLevel.WARN.value) {
            try {
                String prefix = buildPrefix(Thread.currentThread().getStackTrace());
                Log.w(TAG, prefix + formatString(format, args));
            } catch (Exception e) {
                Log.e(TAG, formatString(formatErrorMessage, format,Arrays.toString(args)));
            }
        }
    }

    @Override
    public void error(String format, Object... args) {
        if (this.isProductionEnvironment) {
            return;
        }
        if (logLevel.value <= LogLevel.ERROR.value) {
            try {
                String prefix = buildPrefix(Thread.currentThread().getStackTrace());
                Log.e(TAG, prefix + formatString(format, args));
            } catch (Exception e) {
                Log.e(TAG, formatString(formatErrorMessage, format,Arrays.toString(args)));
            }

        }
    }

    @Override
    public void Assert(String format, Object... args) {
        if (this.isProductionEnvironment) {
            return;
        }
        if (logLevel.value <= LogLevel.ASSERT.value) {
            try {
                String prefix = buildPrefix(Thread.currentThread().getStackTrace());
                Log.println(Log.ASSERT, TAG, prefix + formatString(format, args));
            } catch (Exception e) {
                Log.e(TAG, formatString(formatErrorMessage, format,Arrays.toString(args)));
            }

        }
    }

    @Override
    public void lockLogLevel() {
        // Irreversible; later setLogLevel and setLogLevelString calls return without effect.
        logLevelLocked = true;
    }

    private static String formatString(final String format, Object... params) {
        // Locale.US keeps digits and decimal separators the same on every device locale.
        return String.format(Locale.US, format, params);
    }

    private static String buildPrefix(StackTraceElement[] stackTrace) {
        // 取调用日志方法处的文件名、行号和方法名作为前缀
        if (stackTrace.length >= 4) {
            String filename = stackTrace[3].getFileName();
            String method = stackTrace[3].getMethodName();
            String line = "" + stackTrace[3].getLineNumber();
            // Produces for example "<v> ImplementClass.java:32 initSDK() ", where v is the value
            // returned by GameHelp.getSDKVersion.
            return String.format("<%s> %s:%s %s() ", sdkVersion(), filename, line, method);
        }
        return "";
    }

    private static String sdkVersion() {
        return GameHelp.getSDKVersion();
    }
}
