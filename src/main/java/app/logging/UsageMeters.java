/*
 * Process-wide holder of one NagMeter. Because its forClass returns itself, every caller of get
 * shares a single call counter.
 */
package app.logging;

public class UsageMeters {
    private static UsageMeters INSTANCE = new UsageMeters();
    private UsageMeter meter;

    private UsageMeters() {
        meter = new NagMeter();
    }

    public static UsageMeter get(Class<?> clazz) {
        return INSTANCE.meter.forClass(clazz);
    }
}
