package jeus.util.xml.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Calendar;

import org.junit.Test;

public class DatatypeConverterTest {
    @Test
    public void printsAndParsesCompactDateTimeToTheSecond() {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(2026, Calendar.DECEMBER, 17, 9, 5, 30);

        String text = DatatypeConverter.printDateTime(time);
        assertEquals("20261217T09:05:30", text);
        assertEquals(time.getTimeInMillis(), DatatypeConverter.parseDateTime(text).getTimeInMillis());
        assertThrows(RuntimeException.class, () -> DatatypeConverter.parseDateTime("2026-12-17 09:05:30"));
    }
}
