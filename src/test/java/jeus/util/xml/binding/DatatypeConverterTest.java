/*
 * Checks DatatypeConverter's compact date-time text, such as 20261217T09:05:30, printed and parsed
 * back to the same instant, and checks that another layout is rejected. A second test runs parse
 * and print round trips on four threads at once and expects every result to match its input.
 */
package jeus.util.xml.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class DatatypeConverterTest {
    @Test
    public void printsAndParsesCompactDateTimeToTheSecond() {
        Calendar time = Calendar.getInstance();
        // clear also zeroes the milliseconds, so the parsed time, which holds whole seconds only,
        // compares equal in millis.
        time.clear();
        time.set(2026, Calendar.DECEMBER, 17, 9, 5, 30);

        String text = DatatypeConverter.printDateTime(time);
        assertEquals("20261217T09:05:30", text);
        assertEquals(time.getTimeInMillis(), DatatypeConverter.parseDateTime(text).getTimeInMillis());
        // A dashed date with a space is not the compact form, so parsing it throws.
        assertThrows(RuntimeException.class, () -> DatatypeConverter.parseDateTime("2026-12-17 09:05:30"));
    }

    @Test
    public void parsesAndPrintsFromManyThreadsAtOnce() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> runs = new ArrayList<>();
        for (int day = 10; day < 18; day++) {
            // Days 10 to 17 always have two digits, keeping each text in the compact form; eight
            // tasks run 2000 round trips each on four threads.
            String text = "202612" + day + "T09:05:30";
            runs.add(pool.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    assertEquals(text, DatatypeConverter.printDateTime(DatatypeConverter.parseDateTime(text)));
                }
                return null;
            }));
        }
        for (Future<?> run : runs) {
            // get rethrows a task's assertion failure wrapped in an ExecutionException, so a
            // mismatch on a pool thread fails the test.
            run.get();
        }
        pool.shutdown();
    }
}
