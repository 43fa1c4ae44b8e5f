/*
 * Converts between Calendar values and text in the pattern yyyyMMdd'T'HH:mm:ss, using one shared
 * formatter in the default time zone and locale.
 */
package jeus.util.xml.binding;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatatypeConverter {
    /**
     * Shared by both methods, which are synchronized because SimpleDateFormat is not safe for
     * concurrent use.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");

    private DatatypeConverter() {
    }
    
    public static synchronized Calendar parseDateTime(String dateTime) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(dateTime));
            return calendar;
        } catch (ParseException e) {
            // Unparsable text surfaces as an unchecked exception wrapping the ParseException.
            throw new RuntimeException(e);
        }
    }

    public static synchronized String printDateTime(Calendar dateTime) {
        return dateFormat.format(dateTime.getTime());
    }
}
