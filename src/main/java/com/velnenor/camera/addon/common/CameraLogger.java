package com.velnenor.camera.addon.common;

import android.util.Log;

/**
 * The logger class, which wraps the Android logging mechanism.
 * <p>
 * Verbose, debug and tagged info logging are disabled and do nothing.
 */
public final class CameraLogger {
    /** Verbose logging. */
    public static final int LOG_VERBOSE = 2;
    /** Debug logging. */
    public static final int LOG_DEBUG =3 ;
    /** Info logging. */
    public static final int LOG_INFO = 4;
    /** Warning logging. */
    public static final int LOG_WARN = 5;
    /** Error logging. */
    public static final int LOG_ERROR = 6;
    /** Assert logging. */
    public static final int LOG_ASSERT = 7;
    /**
     * These flags are not read by any method here; changing them does not alter what is logged.
     */
    public static final boolean DEBUG_LOG_ALL_I = false;
    public static final boolean DEBUG_LOG_WITH_TIME= false;

    /** The log level to be used when logging locally in this logger class. */
    private static final int LOCAL_LOG_LEVEL = LOG_VERBOSE;
    /** Whether debug logging is enabled. */
    public static final boolean DEBUG = false;
    /**
     * Every message goes out under this single fixed tag; the caller's tag is put into the message
     * body instead, as "tag:msg".
     */
    private static final String TAG = "Camera Add-on Framework";

    /**
     * A non instantiable class.
     */
    private CameraLogger() {
    }

    /**
     * Verbose logging is disabled; nothing is printed.
     * @param tag The tag, which equals the target class for the message origin.
     * @param msg The message.
     * @return Always 0.
     */
    public static int v(final String tag, final String msg) {
        // Returns without calling Log, so the arguments are never read or formatted. The 0 keeps
        // the int return shape of Log but is not a byte count.
        return 0;
    }

    /**
     * Verbose logging is disabled; nothing is printed.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     * @param format The formatted message.
     * @param args The arguments to the format.
     * @return Always 0.
     */
    public static int v(final String tag, final String format, final Object... args) {
        return 0;
    }

    /**
     * Verbose logging is disabled; nothing is printed.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     * @param msg The message to log.
     * @param tr An exception to log.
     * @return Always 0.
     */
    public static int v(final String tag, final String msg, final Throwable tr) {
        return 0;
    }

    /**
     * Debug logging is disabled; nothing is printed.
     * @param tag The tag, which equals the target class for the message origin.
     * @param msg The message.
     * @return Always 0.
     */
    public static int d(final String tag, final String msg) {
        return 0;
    }

    /**
     * Debug logging is disabled; nothing is printed.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     * @param format The formatted message.
     * @param args The arguments to the format.
     * @return Always 0.
     */
    public static int d(final String tag, final String format, final Object... args) {
        return 0;
    }

    /**
     * Debug logging is disabled; nothing is printed.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     * @param msg The message to log.
     * @param tr An exception to log.
     * @return Always 0.
     */
    public static int d(final String tag, final String msg, final Throwable tr) {
        return 0;
    }

    /**
     * Print an info message.
     * @param msg The message to log.
     * @return Number of bytes written.
     */
    public static int i(final String msg) {
        // This is the only info overload that reaches Log. All the tagged i overloads return 0 and
        // print nothing.
        return Log.i(TAG, msg);
    }

    /**
     * Get the time prefix for messages.
     * @return The time prefix, which is always empty.
     */
    private static String time() {
        // Because this is empty, warning and error messages start directly with the tag.
        return "";
    }

    /**
     * Tagged info logging is disabled; nothing is printed.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     * @param msg The message to log.
     * @return Always 0.
     */
    public static int i(final String tag, final String msg) {
        return 0;
    }

    /**
     * Tagged info logging is disabled; nothing is printed.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     * @param msg The message to log.
     * @param tr An exception to log.
     * @return Always 0.
     */
    public static int i(final String tag, final String msg, final Throwable tr) {
        return 0;
    }

    /**
     * Tagged info logging is disabled; nothing is printed.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     * @param format The formatted message.
     * @param args The arguments to the format.
     * @return Always 0.
     */
    public static int i(final String tag, final String format, final Object... args) {
        return 0;
    }

    /**
     * Print a warning message.
     * @param msg The message to log.
     * @return Number of bytes written.
     */
    public static int w(final String msg) {
        return Log.w(TAG, msg);
    }

    /**
     * Print a warning message.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     * @param msg The message to log.
     * @return Number of bytes written.
     */
    public static int w(final String tag, final String msg) {
        // The caller's tag becomes a prefix of the message. For example w("Foo", "start") logs
        // "Foo:start" under TAG.
        return Log.w(TAG, time() + tag + ":" + msg);
    }

    /**
     * Print a warning message.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     * @param msg The message to log.
     * @param tr An exception to log.
     * @return Number of bytes written.
     */
    public static int w(final String tag, final String msg, final Throwable tr) {
        return Log.w(TAG, time() + tag + ":" + msg, tr);
    }

    /**
     * Print an error message.
     * @param msg The message to log.
     * @return Number of bytes written.
     */
    public static int e(final String msg) {
        return Log.e(TAG, msg);
    }

    /**
     * Print an error message.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     * @param msg The message to log.
     * @return Number of bytes written.
     */
    public static int e(final String tag, final String msg) {
        // Error output always prints, whatever the DEBUG flag says. Only the message text carries
        // the caller's tag.
        return Log.e(TAG, time() + tag + ":" + msg);
    }

    /**
     * Print an error message.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     * @param msg The message to log.
     * @param tr An exception to log.
     * @return Number of bytes written.
     */
    public static int e(final String tag, final String msg, final Throwable tr) {
        return Log.e(TAG, time() + tag + ":" + msg, tr);
    }

    /**
     * Print a stack trace message.
     * @param tag The tag, which equals the target class - and implicitly the method - for the message origin.
     */
    public static void dumpStackTrace(final String tag) {
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // This calls Log.d directly, so unlike d() it really prints. DEBUG and LOCAL_LOG_LEVEL do
        // not gate it.
        Log.d(TAG, time() + tag + ":#dump stack trace ...");
        // Starting at 1 drops only the first array element, so this method's own frame still
        // appears in the dump.
        for (int i = 1; i < elements.length; i++) {
            Log.d(TAG, tag + ":trace:" + elements[i].getClassName() + "#" + elements[i].getMethodName());
        }
    }
}
