/*
 * Minimal logging contract. forClass returns a logger for a given class, which is how
 * LoggerFactory hands loggers out.
 */
package app.logging;

public interface Logger {
    void error(String message, Exception e);
    boolean isEnabled(LogLevel level);
    void warn(String message);
    Logger forClass(Class<?> clazz);
}
