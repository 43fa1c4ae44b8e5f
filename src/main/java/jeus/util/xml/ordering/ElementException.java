/*
 * Checked exception for element-ordering failures, built from a message or a wrapped cause.
 */
package jeus.util.xml.ordering;

public class ElementException extends Exception {
    public ElementException(String message) {
        super(message);
    }

    public ElementException(Throwable cause) {
        super(cause);
    }
}
