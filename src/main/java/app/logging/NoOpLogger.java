/*
 * Logger that drops every error and warning, reports every level as disabled, and returns itself
 * from forClass, so a single instance serves all classes.
 */
package app.logging;

public final class NoOpLogger implements Logger {

    @Override
    public void error(String message, Exception e) { }

    @Override
    public boolean isEnabled(LogLevel level) {
        return false;
    }

    @Override
    public void warn(String message) { }

    @Override
    public Logger forClass(Class<?> clazz) {
        return this;
    }
}
