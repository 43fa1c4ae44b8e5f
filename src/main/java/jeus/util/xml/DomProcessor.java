/*
 * Parses XML from a byte or character stream into DOM documents, serializes a node to a byte
 * stream, and copies a document into a fresh one. A static initializer picks a DOM implementation
 * and its Load and Save feature once per class load; parse and createEmptyDocument rely on those
 * two fields, so a failure there leaves the class unusable. Serializing and copying create a new
 * Transformer from one shared factory on each call.
 */
package jeus.util.xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSParser;

public class DomProcessor {
  private static DOMImplementation implementation;
  private static DOMImplementationLS feature;
  private static TransformerFactory transformerFactory = TransformerFactory.newInstance();

  // it must be executed before any operations
  static {
    // Checked registry failures, and a ClassCastException when the LS feature is not a
    // DOMImplementationLS, are rethrown unchecked, which fails class initialization and every
    // later use of the class.
    try {
      // make sure implementation is not null
      implementation = DOMImplementationRegistry.newInstance().getDOMImplementation("XML 3.0 Traversal +Events 2.0");
      // When nothing matches and no source list is set, point the registry at the JDK's bundled
      // Xerces source.
      if (implementation == null && System.getProperty("org.w3c.dom.DOMImplementationSourceList") == null) {
        // This property is JVM-wide; the registry reads it when it is created, which is why a
        // fresh registry is built on the next line.
        System.setProperty("org.w3c.dom.DOMImplementationSourceList", "com.sun.org.apache.xerces.internal.dom.DOMXSImplementationSourceImpl");
      }
      implementation = DOMImplementationRegistry.newInstance().getDOMImplementation("XML 3.0 Traversal +Events 2.0");
      if (implementation == null) {
        // Falls back to any implementation supporting XML 3.0 when none also offers traversal and
        // events.
        implementation = DOMImplementationRegistry.newInstance().getDOMImplementation("XML 3.0");
      }

      assert implementation != null;

      feature = (DOMImplementationLS)implementation.getFeature("LS", "3.0");
    }
    catch (ClassCastException exception) {
      throw new RuntimeException(exception);
    } catch (ClassNotFoundException exception) {
      throw new RuntimeException(exception);
    } catch (InstantiationException exception) {
      throw new RuntimeException(exception);
    } catch (IllegalAccessException exception) {
      throw new RuntimeException(exception);
    }
  }

  public static Document parse(final InputStream is) {
    final LSInput input = feature.createLSInput();
    input.setByteStream(is);

    // Synchronous mode makes parse return the finished Document; the second argument names W3C XML
    // Schema as the schema language.
    final LSParser parser = feature.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, "http://www.w3.org/2001/XMLSchema");
    disableExternalEntities(parser);

    return parser.parse(input);
  }

  public static Document parse(final Reader r) {
    final LSInput input = feature.createLSInput();
    input.setCharacterStream(r);

    final LSParser parser = feature.createLSParser(DOMImplementationLS.MODE_SYNCHRONOUS, "http://www.w3.org/2001/XMLSchema");
    disableExternalEntities(parser);

    return parser.parse(input);
  }

  // turn off resolving of external entities where the parser supports it
  private static void disableExternalEntities(final LSParser parser) {
    final DOMConfiguration config = parser.getDomConfig();
    // Each parameter is set only after canSetParameter confirms support, because setParameter
    // throws a DOMException for an unsupported one.
    if (config.canSetParameter("http://xml.org/sax/features/external-general-entities", Boolean.FALSE)) {
      config.setParameter("http://xml.org/sax/features/external-general-entities", Boolean.FALSE);
    }
    if (config.canSetParameter("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE)) {
      config.setParameter("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE);
    }
  }

  public static void serialize(final Node node, final OutputStream os) {
    String encoding = null;

    // Only a whole Document carries an encoding from its XML declaration; any other node, or a
    // document without one, is written as UTF-8.
    if (node instanceof Document) {
      encoding = ((Document)node).getXmlEncoding();
    }

    if (encoding == null) {
      encoding = "UTF-8";
    }

    serializeByTransformer(node, os, encoding);
  }

  private static void serializeByTransformer(final Node node, final OutputStream os, String encoding) {
    try {
      final Transformer transformer = transformerFactory.newTransformer();

      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
      transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4");
      // The writer and the ENCODING property use the same name, so the bytes written match the
      // declaration; a name Java does not know throws UnsupportedEncodingException, rethrown
      // unchecked.
      transformer.transform(new DOMSource(node), new StreamResult(new OutputStreamWriter(os, encoding)));
    } catch (TransformerException e) {
      throw new RuntimeException(e);
    }
    catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * the Document itself doesn't change.
   */
  public static Document refreshDocument(final Document doc) {
    try {
      final Transformer transformer = transformerFactory.newTransformer();

      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "4");

      final Document resultDoc = createEmptyDocument();
      // An identity transform copies doc into the new empty document, giving a separate tree while
      // doc is only read.
      transformer.transform(new DOMSource(doc), new DOMResult(resultDoc));

      return resultDoc;
    } catch (TransformerException e) {
      throw new RuntimeException(e);
    }
  }

  public static Document createEmptyDocument() {
    // With all three arguments null the document has no doctype and no document element, so a
    // DOMResult can fill it.
    return implementation.createDocument(null, null, null);
  }
}
