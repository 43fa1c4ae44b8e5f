/*
 * Base for two-way conversion between a JAXB-bound type T and an application type S. Reading
 * unmarshals a file or stream to a JAXB element and passes its value to the subclass's
 * unmarshal(T); writing asks marshal(S, T) for an element and marshals it with formatted output.
 * One Unmarshaller and one Marshaller are shared per instance, and each public method that touches
 * them directly is synchronized, since JAXB marshallers are not thread-safe.
 */
package jeus.util.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import jeus.util.xml.binding.JAXBContextFactory;

public abstract class XMLConverter<T, S> {
  private Unmarshaller unmarshaller;
  private Marshaller marshaller;

  public XMLConverter(String contextPath) throws Exception {
    JAXBContext context = JAXBContextFactory.getContext(contextPath);
    this.unmarshaller = context.createUnmarshaller();

    this.marshaller = context.createMarshaller();
    marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
  }

  public synchronized S unmarshal(File file) throws Exception {
    try (FileInputStream fis = new FileInputStream(file)) {
      return unmarshal(fis);
    }
  }

  public synchronized S unmarshal(InputStream is) throws Exception {
    // The cast expects the root to come back as a JAXBElement, as for a root element mapped
    // without XmlRootElement; a plain bound object fails with ClassCastException.
    return unmarshal(((JAXBElement<T>)unmarshaller.unmarshal(is)).getValue());
  }

  public abstract S unmarshal(T jaxbType) throws Exception;

  public synchronized void marshal(S object, File file) throws Exception {
    try (FileOutputStream fos = new FileOutputStream(file)) {
      marshal(object, fos);
    }
  }

  public final JAXBElement<T> marshal(S object) throws Exception {
    // Passes a null jaxbType, so the subclass override of marshal(S, T) alone decides the element.
    return marshal(object, (T) null);
  }

  /**
   * This method is a chance to extend this class to support marshalling.
   * If you don't want marshalling the object, just throws UnsupportedOperationException such as,
   * <pre>
   * public JAXBElement<T> marshal(S entity, T type) throws Exception {
   *   throw new UnsupportedOperationException();
   * }
   * </pre>
   */
  public JAXBElement<T> marshal(S object, T jaxbType) throws Exception {
    return null;
  }

  public synchronized void marshal(S object, OutputStream os) throws Exception {
    marshaller.marshal(marshal(object), os);
  }

  public synchronized T getJAXBTypeFromFile(File file) throws JAXBException, IOException {
    try (FileInputStream fis = new FileInputStream(file)) {
      // Returns the bound value as read, with no call to unmarshal(T).
      return ((JAXBElement<T>) unmarshaller.unmarshal(fis)).getValue();
    }
  }

  public synchronized void setJAXBTypeToFile(JAXBElement<T> jaxbType, File file) throws JAXBException, IOException {
    try (FileOutputStream fos = new FileOutputStream(file)) {
      marshaller.marshal(jaxbType, fos);
    }
  }
}
