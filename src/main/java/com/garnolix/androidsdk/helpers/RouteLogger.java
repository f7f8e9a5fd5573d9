/*
 * Logging front end: each public method tags its messages with a level and passes them to write as
 * one array.
 */
package com.garnolix.androidsdk.helpers;

public class RouteLogger {
    private enum LogLevel {
        DEBUG,
        INFO,
        WARN,
        ERROR,
        VERBOSE,
        WTF
    }

    /**
     * Single sink for all the level methods, so routing or formatting for every level is changed
     * here.
     */
    @SuppressWarnings({"UnusedParameters", "RedundantSuppression"})
    private static void write(LogLevel level, String[] messages){
    }

    public static void debug(String... messages){
        write(LogLevel.DEBUG, messages);
    }

    public static void info(String... messages){
        write(LogLevel.INFO, messages);
    }

    public static void warn(String... messages){
        write(LogLevel.WARN, messages);
    }

    public static void error(String... messages){
        write(LogLevel.ERROR, messages);
    }

    public static void verbose(String... messages){
        write(LogLevel.VERBOSE, messages);
    }
}
