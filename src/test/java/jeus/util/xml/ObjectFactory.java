/*
 * A JAXB registry for the jeus.util.xml test package that declares one root element, server in
 * urn:test:server, wrapping a ServerType.
 */
package jeus.util.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * The caller's JAXB package for XMLConverterTest and JAXBContextFactoryTest.
 */
@XmlRegistry
public class ObjectFactory {
  static final String NAMESPACE = "urn:test:server";

  @XmlElementDecl(namespace = NAMESPACE, name = "server")
  public JAXBElement<ServerType> createServer(ServerType value) {
    return new JAXBElement<ServerType>(new QName(NAMESPACE, "server"), ServerType.class, value);
  }
}
