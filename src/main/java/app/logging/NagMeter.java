/*
 * Usage meter that ignores the recorded amount and only counts calls. Once the count passes the
 * current threshold and Environment2 allows it, it prints a fixed notice to standard output and
 * lowers the threshold. noticeBytes is decoded once, when the class loads, and the counters belong
 * to the instance.
 */
package app.logging;

import environment.Environment2;

import codec.TextDecoder;

public class NagMeter implements UsageMeter {
    private static byte[] noticeBytes =
            TextDecoder.decode("DQoNCllvdSBhcmUgdXNpbmcgaVRleHQgdW5kZXIgdGhlIEFHUEwuDQoNCklmIHRoaXMgaXMgeW91ciBpbnRlbnRpb24sIHlvdSBoYXZlIHB1Ymxpc2hlZCB5b3VyIG93biBzb3VyY2UgY29kZSBhcyBBR1BMIHNvZnR3YXJlIHRvby4NClBsZWFzZSBsZXQgdXMga25vdyB3aGVyZSB0byBmaW5kIHlvdXIgc291cmNlIGNvZGUgYnkgc2VuZGluZyBhIG1haWwgdG8gYWdwbEBpdGV4dHBkZi5jb20NCldlJ2QgYmUgaG9ub3JlZCB0byBhZGQgaXQgdG8gb3VyIGxpc3Qgb2YgQUdQTCBwcm9qZWN0cyBidWlsdCBvbiB0b3Agb2YgaVRleHQgb3IgaVRleHRTaGFycA0KYW5kIHdlJ2xsIGV4cGxhaW4gaG93IHRvIHJlbW92ZSB0aGlzIG1lc3NhZ2UgZnJvbSB5b3VyIGVycm9yIGxvZ3MuDQoNCklmIHRoaXMgd2Fzbid0IHlvdXIgaW50ZW50aW9uLCB5b3UgYXJlIHByb2JhYmx5IHVzaW5nIGlUZXh0IGluIGEgbm9uLWZyZWUgZW52aXJvbm1lbnQuDQpJbiB0aGlzIGNhc2UsIHBsZWFzZSBjb250YWN0IHVzIGJ5IGZpbGxpbmcgb3V0IHRoaXMgZm9ybTogaHR0cDovL2l0ZXh0cGRmLmNvbS9zYWxlcw0KSWYgeW91IGFyZSBhIGN1c3RvbWVyLCB3ZSdsbCBleHBsYWluIGhvdyB0byBpbnN0YWxsIHlvdXIgbGljZW5zZSBrZXkgdG8gYXZvaWQgdGhpcyBtZXNzYWdlLg0KSWYgeW91J3JlIG5vdCBhIGN1c3RvbWVyLCB3ZSdsbCBleHBsYWluIHRoZSBiZW5lZml0cyBvZiBiZWNvbWluZyBhIGN1c3RvbWVyLg0KDQo=");

    private int callCount = 0;
    private int stage = 0;
    /**
     * Threshold sequence: 10000 for the first print, 5000 for the second, and 1000 for every later
     * one.
     */
    private final int[] thresholds = { 10_000, 5_000, 1_000 };
    private int nextThreshold = thresholds[stage];

    // Prints the notice once the call count passes the threshold; the threshold shrinks after each print.
    private void maybeShowNotice() {
        // The post-increment compares the old count. Starting from 0, call n tests n-1 > 10000, so
        // the first print comes on call 10002. The count resets whether or not the notice is
        // enabled. When it is disabled, the threshold and stage stay put, so counting restarts
        // against the same threshold.
        if (callCount++ > nextThreshold) {
            if (Environment2.isNoticeEnabled()) {
                // From stage 0 the threshold moves to 5000. From any later stage it moves to 1000,
                // so it never drops below 1000.
                nextThreshold = stage == 0 ? thresholds[1] : thresholds[2];
                ++stage;
                System.out.println(new String(noticeBytes));
            }
            callCount = 0;
        }
    }

    @Override
    public void record(long amount) {
        // The amount is ignored; only the number of record calls matters.
        maybeShowNotice();
    }

    /**
     * Returns this same instance, so callers for different classes share one call counter.
     */
    @Override
    public UsageMeter forClass(Class<?> clazz) { return this; }
}
