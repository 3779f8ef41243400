package app.logging;

/**
 * Represents a logging level.
 */
public enum LogLevel {
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE,
}
