/*
 * A JAXB-bound bean with a name and a port, bound by field in that order.
 */
package jeus.util.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access binds the package-private fields directly, since the class has no getters or
 * setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "server-type", propOrder = {"name", "port"})
public class ServerType {
  String name;
  int port;
}
