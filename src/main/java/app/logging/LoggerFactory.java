/*
 * Process-wide holder whose only logger is a NoOpLogger. Every logger obtained through get
 * therefore discards its messages and reports every level as disabled.
 */
package app.logging;

public class LoggerFactory {
    private static LoggerFactory INSTANCE = new LoggerFactory();
    private Logger logger;

    private LoggerFactory() {
        this.logger = new NoOpLogger();
    }

    public static Logger get(Class<?> clazz) {
        return INSTANCE.logger.forClass(clazz);
    }
}
