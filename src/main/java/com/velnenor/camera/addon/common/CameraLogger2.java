package com.velnenor.camera.addon.common;

import android.os.Build;
import android.util.Log;

/**
 * The logger class, which wraps the Android logging mechanism.
 */
public final class CameraLogger2 {

    /**
     * Verbose logging.
     */
    public static final int VERBOSE = 2;

    /**
     * Debug logging.
     */
    public static final int DEBUG = 3;

    /**
     * Info logging.
     */
    public static final int INFO = 4;

    /**
     * Warning logging.
     */
    public static final int WARN = 5;

    /**
     * Error logging.
     */
    public static final int ERROR = 6;

    /** True if the build type is 'user'. */
    public static final boolean IS_USER_VALIANT = Build.TYPE.equals("user");

    /**
     * A flag which states that the log is of debug type.
     */
    public final boolean debug;

    /**
     * The current log level in the debug mechanism.
     */
    public final int level;

    /** Default for including absolute time in the header. */
    public static final boolean DEFAULT_WITH_TIME_VALUE = false;

    /** Default for including the method in the header. */
    public static final boolean DEFAULT_WITH_METHOD_VALUE = false;

    /** The default log level. */
    public static final int DEFAULT_LOG_LEVEL = VERBOSE;

    /** The class name of the targeted debug context, which is normally the file name of the java file. */
    private final String mClassName;

    /** The log tag. */
    private static final String TAG = "Camera Add-on Framework";

    /** A flag which store if 'method' should be dumped or not. */
    private boolean mWithMethod;

    /** A flag which store if absolute time should be dumped or not. */
    private boolean mWithTime;

    /** Store the last logged time for diff time calculations. */
    private long mLastLogTime;

    /**
     * Private constructor; use the factory methods.
     */
    private CameraLogger2(final Class<?> clazz, final int level) {
        // On a user build, or when ERROR is requested, the logger is non-debug at level ERROR.
        // Then d, i, v, w and trace never print and only e does, with an empty header. mClassName
        // stays null here, but header() returns before it would be appended.
        if (IS_USER_VALIANT || level == ERROR) {
            this.debug = false;
            this.level = ERROR;
            mClassName = null;
            setWithMethod(DEFAULT_WITH_METHOD_VALUE);
            setWithTime(DEFAULT_WITH_TIME_VALUE);
            return;
        }
        this.debug = true;
        this.level = level;
        // The simple name drops the package, e.g. "Foo" for com.x.Foo. It becomes the start of
        // every header.
        mClassName = clazz.getSimpleName();

        setWithMethod(DEFAULT_WITH_METHOD_VALUE);
        setWithTime(DEFAULT_WITH_TIME_VALUE);
    }

    /**
     * A static factory method.
     * The default log level will be verbose.
     * @param className the class Name, to use as context for the logging.
     * @return the newly created {@link CameraLogger2} object.
     */
    public static CameraLogger2 create(final Class<?> className) {
        return new CameraLogger2(className, DEFAULT_LOG_LEVEL);
    }

    /**
     * Get the formatted header.
     * If current object is non-debuggable, empty line will be returned.
     * @return the formatted header to be used.
     */
    private String header() {
        if (!this.debug) {
            return "";
        }
        final StringBuffer headerBuffer = new StringBuffer();

        if (mWithTime) {
            final long currentTimeMillis = System.currentTimeMillis();
            headerBuffer.append(currentTimeMillis);
            headerBuffer.append('(');
            // The delta since the previous header is padded to width 4, e.g. 7 ms gives "   7".
            // Values over 9999 simply widen the field.
            headerBuffer.append(String.format("%4d", currentTimeMillis - mLastLogTime));
            headerBuffer.append(')');
            headerBuffer.append(' ');
            // The baseline moves on every header call, so each delta covers only consecutive
            // headers. trace() calls header() once per line, which resets it each time.
            mLastLogTime = currentTimeMillis;
        }

        headerBuffer.append(mClassName);
        if (mWithMethod) {
            // Skip the stack trace frames, header() and the logging method to reach the caller
            final StackTraceElement element = Thread.currentThread().getStackTrace()[4];
            // Index 4 is only correct when header() is called straight from a public logging
            // method. Moving the call into another helper would report the wrong frame.
            String className = element.getClassName();
            final int pos = className.indexOf('$');
            if (pos != -1) {
                // Only the part from '$' onward is appended, since mClassName already names the
                // outer class. For example caller "com.x.Foo$1" with mClassName "Foo" gives
                // "Foo$1#run(42) :". A top-level caller adds nothing before '#'.
                className = className.substring(pos);
                headerBuffer.append(className);
            }
            headerBuffer.append('#');
            headerBuffer.append(element.getMethodName());
            headerBuffer.append('(');
            headerBuffer.append(element.getLineNumber());
            headerBuffer.append(')');
        }
        headerBuffer.append(' ');
        headerBuffer.append(':');
        return headerBuffer.toString();
    }

    /**
     * Print a debug message.
     * @param msg The message.
     */
    public void d(final String msg) {
        // A message prints only when the logger's level is at or below the message level. For
        // example a logger from createI (4) drops d (3) but prints i and w.
        if (this.debug && level <= DEBUG) {
            Log.d(TAG, header() + msg);
        }
    }

    /**
     * Print a debug message.
     * @param msg The message to log.
     * @param tr An exception to log.
     */
    public void d(final String msg, final Throwable tr) {
        if (this.debug && level <= DEBUG) {
            Log.d(TAG, header() + msg, tr);
        }
    }

    /**
     * Print an error message.
     * @param msg The message to log.
     */
    public void e(final String msg) {
        // Error logging ignores both debug and level, so it prints on every logger, including user
        // builds.
        Log.e(TAG, header() + msg);
    }

    /**
     * Print an error message.
     * @param msg The message to log.
     * @param tr An exception to log.
     */
    public void e(final String msg, final Throwable tr) {
        Log.e(TAG, header() + msg, tr);
    }

    /**
     * Print an info message.
     * @param msg The message to log.
     */
    public void i(final String msg) {
        if (this.debug && level <= INFO) {
            Log.i(TAG, header() + msg);
        }
    }

    /**
     * Print an info message.
     * @param msg The message to log.
     * @param tr An exception to log.
     */
    public void i(final String msg, final Throwable tr) {
        if (this.debug && level <= INFO) {
            Log.i(TAG, header() + msg, tr);
        }
    }

    /**
     * Set if method should be included in header.
     * @param state true if 'method' should be included in header.
     * @return this log
     */
    public CameraLogger2 setWithMethod(final boolean state) {
        mWithMethod = state;
        return this;
    }

    /**
     * Set if time(absolute milli-sec) should be included in header.
     * @param state true if 'time' should be included in header.
     * @return this log
     */
    public CameraLogger2 setWithTime(final boolean state) {
        mWithTime = state;
        if (state) {
            // This resets the baseline when time is switched on. Otherwise the first delta would
            // be measured from 0 and show the whole epoch time in milliseconds.
            mLastLogTime = System.currentTimeMillis();
        }
        return this;
    }

    /**
     * Print a stack trace message.
     */
    public void trace() {
        if (this.debug && level <= DEBUG) {
            final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            Log.d(TAG, header() + "#dump stack trace ...");
            for (int i = 1; i < elements.length; i++) {
                Log.d(TAG, header() + "trace:" + elements[i].getClassName() + "#" + elements[i].getMethodName());
            }
        }
    }

    /**
     * Print a verbose message.
     * @param msg The message to log.
     */
    public void v(final String msg) {
        if (this.debug && level <= VERBOSE) {
            Log.v(TAG, header() + msg);
        }
    }

    /**
     * Print a verbose message.
     * @param format The message to log.
     * @param args Objects appended to the message.
     */
    public void v(final String format, final Object... args) {
        if (this.debug && level <= VERBOSE) {
            final StringBuffer msgBuffer = new StringBuffer();
            msgBuffer.append(header());
            msgBuffer.append(format);
            // The format is not interpreted. Args are appended with no separator, so v("x=", 5,
            // "ms") logs "x=5ms" after the header.
            for (final Object object : args) {
                msgBuffer.append(object);
            }
            Log.v(TAG, msgBuffer.toString());
        }
    }

    /**
     * Print a verbose message.
     * @param msg The message to log.
     * @param tr An exception to log.
     */
    public void v(final String msg, final Throwable tr) {
        if (this.debug && level <= VERBOSE) {
            Log.v(TAG, header() + msg, tr);
        }
    }

    /**
     * Print a warning message.
     * @param msg The message to log.
     */
    public void w(final String msg) {
        // Warnings are gated by debug, so a logger built on a user build or at ERROR level drops
        // them.
        if (this.debug && level <= WARN) {
            Log.w(TAG, header() + msg);
        }
    }

    /**
     * Print a warning message.
     * @param msg The message to log.
     * @param tr An exception to log.
     */
    public void w(final String msg, final Throwable tr) {
        if (this.debug && level <= WARN) {
            Log.w(TAG, header() + msg, tr);
        }
    }

    /**
     * Print a debug message.
     * @param format The message to log.
     * @param args Objects appended to the message.
     */
    public void d(final String format, final Object... args) {
        if (this.debug && level <= DEBUG) {
            final StringBuffer msgBuffer = new StringBuffer();
            msgBuffer.append(header());
            msgBuffer.append(format);
            for (final Object object : args) {
                msgBuffer.append(object);
            }
            Log.d(TAG, msgBuffer.toString());
        }
    }

    /**
     * Print an info message.
     * @param format The message to log.
     * @param args Objects appended to the message.
     */
    public void i(final String format, final Object... args) {
        if (this.debug && level <= INFO) {
            // This uses StringBuilder where d and v use StringBuffer; the output is the same,
            // since the buffer never leaves the method.
            final StringBuilder msgBuffer = new StringBuilder();
            msgBuffer.append(header());
            msgBuffer.append(format);
            for (final Object object : args) {
                msgBuffer.append(object);
            }
            Log.i(TAG, msgBuffer.toString());
        }
    }

    // /////////////////////////////////////////////////////////
    // Below all is @deprecated
    // /////////////////////////////////////////////////////////
    /**
     * A static factory method, creates logger with 'debug' as level.
     * @param className the class Name, to use as context for the logging.
     * @return the newly created {@link CameraLogger2} object.
     */
    @Deprecated
    public static CameraLogger2 createD(final Class<?> className) {
        return new CameraLogger2(className, DEBUG);
    }

    /**
     * A static factory method, creates logger with 'info' as level.
     * @param className the class Name, to use as context for the logging.
     * @return the newly created {@link CameraLogger2} object.
     */
    @Deprecated
    public static CameraLogger2 createI(final Class<?> className) {
        return new CameraLogger2(className, INFO);
    }

    /**
     * A static factory method, creates logger with 'warn' as level.
     * @param className the class Name, to use as context for the logging.
     * @return the newly created {@link CameraLogger2} object.
     */
    @Deprecated
    public static CameraLogger2 createW(final Class<?> className) {
        return new CameraLogger2(className, WARN);
    }

    /**
     * A static factory method, creates logger with 'error' as level.
     * @param className the class Name, to use as context for the logging.
     * @return the newly created {@link CameraLogger2} object.
     */
    @Deprecated
    public static CameraLogger2 createE(final Class<?> className) {
        return new CameraLogger2(className, ERROR);
    }

    /**
     * A static factory method, creates logger with 'verbose' as level.
     * @param className the class Name, to use as context for the logging.
     * @return the newly created {@link CameraLogger2} object.
     */
    @Deprecated
    public static CameraLogger2 createV(final Class<?> className) {
        return new CameraLogger2(className, VERBOSE);
    }
}
