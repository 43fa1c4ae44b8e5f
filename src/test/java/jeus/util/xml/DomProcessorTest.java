/*
 * Checks DomProcessor's parse and serialize on a byte stream, and refreshDocument on a document
 * parsed from a Reader. The stream case shows that parsing keeps namespaces and that output uses
 * the encoding the input declared. The Reader case shows that refreshDocument returns a separate
 * copy.
 */
package jeus.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.junit.Test;
import org.w3c.dom.Document;

public class DomProcessorTest {
  @Test
  public void parsesAStreamAndSerializesInItsDeclaredEncoding() throws Exception {
    byte[] latin1 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a xmlns=\"urn:d\"><b>caf\u00e9</b></a>"
        .getBytes("ISO-8859-1");
    Document doc = DomProcessor.parse(new ByteArrayInputStream(latin1));
    assertEquals("urn:d", doc.getDocumentElement().getNamespaceURI());

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DomProcessor.serialize(doc, out);
    // The output is decoded as ISO-8859-1 as well; a UTF-8 é would read back as two characters and
    // fail the contains check.
    String written = out.toString("ISO-8859-1");
    assertTrue(written, written.contains("encoding=\"ISO-8859-1\""));
    assertTrue(written, written.contains("<b>caf\u00e9</b>"));
  }

  @Test
  public void refreshDocumentCopiesAReaderParsedDocumentAndLeavesItAlone() {
    Document doc = DomProcessor.parse(new StringReader("<a xmlns=\"urn:d\"><b>text</b></a>"));
    Document copy = DomProcessor.refreshDocument(doc);

    assertNotSame(doc, copy);
    assertEquals("a", copy.getDocumentElement().getLocalName());
    assertEquals("text", copy.getDocumentElement().getTextContent().trim());
    // The change made to the copy is checked on the original, showing the copy is not the
    // original's tree.
    copy.getDocumentElement().setAttribute("changed", "yes");
    assertFalse(doc.getDocumentElement().hasAttribute("changed"));
  }
}
