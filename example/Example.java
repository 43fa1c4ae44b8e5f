import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;

import jeus.util.xml.DomProcessor;
import jeus.util.xml.XMLUtils;
import jeus.util.xml.ordering.ElementOrderTable;
import jeus.util.xml.ordering.ElementSort;

/**
 * Prints the encoding of an XML file, then the document with its elements put into the order of
 * a small table for the urn:example:server namespace.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    File file = new File(args[0]);
    System.out.println("encoding: " + XMLUtils.getXmlEncoding(file));

    Document doc;
    try (InputStream in = new FileInputStream(file)) {
      doc = DomProcessor.parse(in);
    }

    ElementOrderTable table = new ElementOrderTable("urn:example:server");
    table.addEntry(0, "server");
    table.addEntry(0, 1, "name");
    table.addEntry(0, 2, "listener");
    table.addEntry(2, 3, "host");
    table.addEntry(2, 4, "port");
    ElementSort.sort(doc, table);

    DomProcessor.serialize(doc, System.out);
  }
}
