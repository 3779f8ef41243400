/*
 * Contract for recording a byte amount, with forClass giving a meter for a given class.
 */
package app.logging;

public interface UsageMeter {
    void record(long bytes);
    UsageMeter forClass(Class<?> clazz);
}
