/*
 * Checks two logging facilities against captured console output. A logger from LoggerFactory must
 * print nothing and report every level as disabled. A UsageMeter fed repeated record calls must
 * print the same non-trivial notice at shrinking intervals.
 */
package app.logging;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UsageMeterTest {

    @Test
    public void loggerDropsAllAndMeterPrintsNoticeAtLoweringThresholds() {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        List<Integer> gaps = new ArrayList<>();
        List<String> prints = new ArrayList<>();
        try {
            // Both streams write into one buffer, so output from either path is caught. The
            // originals are restored in finally.
            System.setOut(new PrintStream(buf, true));
            System.setErr(new PrintStream(buf, true));
            Logger log = LoggerFactory.get(UsageMeterTest.class);
            log.warn("warned");
            log.error("failed", new Exception("boom"));
            for (LogLevel level : LogLevel.values()) assertFalse(log.isEnabled(level));
            assertEquals(0, buf.size());
            UsageMeter meter = UsageMeters.get(UsageMeterTest.class);
            // calls counts the record calls since the last print. The loop ends after four prints,
            // or after 20000 calls with no output.
            for (int calls = 1; gaps.size() < 4 && calls <= 20000; calls++) {
                meter.record(4096);
                if (buf.size() > 0) {
                    gaps.add(calls);
                    prints.add(buf.toString());
                    buf.reset();
                    // Setting calls to 0 lets the loop increment make the next call number 1, so
                    // each gap includes the call that printed.
                    calls = 0;
                }
            }
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        // The gap falls from 10002 to 5002 to 1002, then repeats 1002, so the interval stops
        // shrinking there.
        assertEquals(List.of(10002, 5002, 1002, 1002), gaps);
        assertTrue(prints.get(0).trim().length() > 100);
        // Every print must match the first one exactly.
        for (String p : prints) assertEquals(prints.get(0), p);
    }
}
