/*
 * Each level method formats its message, writes it to the Android log under one tag, and appends a
 * timestamped line to an in-memory list that getEntries copies out. The list holds at most 500
 * lines; once a new line pushes it past that, the oldest is dropped.
 */
package net.quaritor.mobicontrol.logging;

import android.util.Log;

import com.google.inject.Singleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The agent's logger: writes to the Android log and keeps the latest lines for the event log screen.
 * Messages are format strings with their arguments, as {@link String#format(String, Object...)}.
 */
@Singleton
public class Logger {
    private static final String TAG = "mdmagent";
    private static final int MAX_ENTRIES = 500;

    private final LinkedList<String> entries = new LinkedList<>();

    public void verbose(String format, Object... args) {
        log(Log.VERBOSE, "V", format, args, null);
    }

    public void debug(String format, Object... args) {
        log(Log.DEBUG, "D", format, args, null);
    }

    public void info(String format, Object... args) {
        log(Log.INFO, "I", format, args, null);
    }

    public void warn(String format, Object... args) {
        log(Log.WARN, "W", format, args, null);
    }

    public void error(String format, Object... args) {
        log(Log.ERROR, "E", format, args, null);
    }

    /**
     * Passes no format arguments, so a message containing % is written as is. The throwable's
     * toString is appended to the message, and its stack trace goes only to the Android log.
     */
    public void error(String message, Throwable error) {
        log(Log.ERROR, "E", message, new Object[0], error);
    }

    /**
     * @return the kept lines, oldest first.
     */
    public synchronized List<String> getEntries() {
        return new ArrayList<>(entries);
    }

    private void log(int priority, String level, String format, Object[] args, Throwable error) {
        String message = format(format, args);
        if (error != null) {
            message += ": " + error;
        }
        Log.println(priority, TAG, error == null ? message : message + '\n' + Log.getStackTraceString(error));
        // A new SimpleDateFormat is made per call because that class is not thread-safe and this
        // point is outside the lock. A kept line looks like "14:03:07 W message".
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        synchronized (this) {
            entries.add(time + ' ' + level + ' ' + message);
            if (entries.size() > MAX_ENTRIES) {
                entries.removeFirst();
            }
        }
    }

    private static String format(String format, Object[] args) {
        // With no arguments the format is not parsed, so "100%" logs as is, and a null format
        // gives "null".
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            // When the format does not match its arguments, as with "%d" given a string,
            // IllegalFormatException is caught and the raw format is logged instead.
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
