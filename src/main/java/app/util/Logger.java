/*
 * Wraps Timber behind tag-plus-message helpers at debug, info, warning, verbose and error level,
 * where the two-argument forms pass a null throwable to the three-argument ones. Each helper sets
 * a one-shot tag with Timber.tag and then logs, so the tag applies only to that next call.
 * initLogging must be called once, before logging is expected to reach output: it reads a boolean
 * resource and plants a Timber tree chosen by the Flags check or debug mode.
 */
package app.util;

import android.annotation.SuppressLint;
import android.util.Log;

import app.logging.LogcatTree;
import app.resources.BooleanResources;

import com.pritelor.core.model.DebugSettings;
import com.selbero.azimov.Controller;

import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class Logger {

    /**
     * Set by the first initLogging call and never reset, even when that call fails, so any later
     * call throws.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    public static void logDebug(String tag, String value, Throwable throwable) {
        if (tag != null) {
            Timber.tag(tag);
        }
        if (throwable == null) {
            Timber.d(value);
        } else {
            // With a throwable the message is logged at error level, not debug.
            Timber.e(throwable, value);
        }
    }

    public static void logError(String tag, String s, Throwable throwable) {
        if (throwable == null) {
            Timber.tag(tag).e(s);
        } else {
            Timber.tag(tag).e(throwable, s);
        }
    }

    public static void logInfo(String tag, String value, Throwable throwable) {
        Timber.tag(tag);
        if (throwable == null) {
            Timber.i(value);
        } else {
            Timber.i(throwable, value);
        }
    }

    public static void logWarning(String tag, String value, Throwable throwable) {
        if (tag != null) {
            Timber.tag(tag);
        }
        if (throwable == null) {
            Timber.w(value);
        } else {
            Timber.w(throwable, value);
        }
    }

    /**
     * Initialise the logging for the application.
     *
     * @param context the application context.
     */
    @SuppressLint("LogNotTimber")
    public static void initLogging(Controller context) {
        if (initialized.getAndSet(true)) {
            throw new AssertionError("Logging already initialized");
        }

        try {
            // Logging is enabled by a boolean resource.
            final boolean enable = context.getResources().getBoolean(BooleanResources.loggingEnabled);

            if (enable) {
                // Trees are chosen in order of priority: Flags first, then debug mode, else no
                // tree; with logging turned off, nothing is set up.
                if (Flags.isEnabled()) {
                    Timber.plant(new Timber.DebugTree());
                } else if (DebugSettings.getInstance().isDebugMode()) {
                    Timber.plant(new LogcatTree());
                } else {
                    Timber.uprootAll();
                }
            }
        } catch (Exception e) {
            // Goes straight to android.util.Log, since no Timber tree may be planted yet; the lint
            // suppression covers this.
            Log.e("Log", "Failed to initialize logging: " + e.getMessage());
            // Any failure, such as a missing resource, leaves no trees planted, so later helper
            // calls print nothing.
            Timber.uprootAll();
        }
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message, null);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message, null);
    }

    public static void warning(String tag, String message) {
        logWarning(tag, message, null);
    }

    public static void verbose(String tag, String message) {
        Timber.tag(tag).v(message);
    }

    public static void error(String tag, String message) {
        logError(tag, message, null);
    }

}
