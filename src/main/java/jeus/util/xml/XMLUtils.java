/*
 * Fills JAXB default values into an object graph and writes bound objects as XML fragments.
 * fillDefault walks property names from XmlType propOrder of the class, its interfaces and its
 * superclasses; each null field gets its XmlElement defaultValue converted to the field's type,
 * while non-null fields are descended into, element by element for lists. strip and stripToString
 * marshal an object under a given or derived element name, and getXmlEncoding sniffs a file's
 * declared encoding.
 */
package jeus.util.xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;
import org.apache.xmlbeans.impl.common.SniffedXmlInputStream;

import jeus.util.reflect.ReflectionUtil;

public class XMLUtils {
  private static boolean hasText(String text) {
    return text != null && text.trim().length() > 0;
  }

  public static <T> T getDefaultValue(Class<?> clazz, String name, Class<T> type) {
    try {
      // A missing field or a failed conversion is rethrown as IllegalArgumentException naming the
      // class and property.
      final Field field = ReflectionUtil.getField(clazz, name);
      final XmlElement xmlElement = field.getAnnotation(XmlElement.class);
      if (xmlElement == null) {
        return null;
      }

      return convert(xmlElement.defaultValue(), type);
    } catch (Exception e) {
      throw new IllegalArgumentException("fail to get defaultValue from [" + clazz + "][" + name + "]", e);
    }
  }

  private static <T> T convert(String defaultValue, Class<T> type) {
    // \0 is what XmlElement.defaultValue holds when no default was declared, so it means no
    // default.
    if (defaultValue == null || defaultValue.equals("\0")) {
      return null;
    }

    if (type == String.class || type == Object.class) {
      return (T) defaultValue;
    }

    if (type.isEnum()) {
      return convertEnum(defaultValue, type);
    }

    try {
      // Covers types with a static valueOf(String): for type Integer and "5" the result is 5;
      // primitive classes declare no such method and so give null.
      return convertWithValueOf(defaultValue, type);
    } catch (NoSuchMethodException e) {
      // types without a valueOf(String) have no default
      return null;
    }
  }

  private static <T> T convertEnum(String defaultValue, Class<T> type) {
    try {
      // JAXB-generated enums map XML values through fromValue; any failure there, missing method
      // or unknown value, falls back to valueOf, which matches constant names.
      return convertWith(defaultValue, type, "fromValue");
    } catch (Exception ignored) {
      try {
        return convertWithValueOf(defaultValue, type);
      } catch (NoSuchMethodException e) {
        throw new IllegalArgumentException("fail to convert from [" + defaultValue + "] to type [" + type + "]", e);
      }
    }
  }

  private static <T> T convertWithValueOf(String defaultValue, Class<T> type) throws NoSuchMethodException {
    return convertWith(defaultValue, type, "valueOf");
  }

  private static <T> T convertWith(String defaultValue, Class<T> type, String methodName) throws NoSuchMethodException {
    try {
      // invoke gets a null receiver, so only a static method works; NoSuchMethodException passes
      // through unwrapped so callers can choose a fallback.
      final Method valueOf = type.getMethod(methodName, String.class);
      return (T)valueOf.invoke(null, defaultValue);
    } catch (NoSuchMethodException e) {
      throw e;
    } catch (Exception e) {
      throw new IllegalArgumentException("fail to convert from [" + defaultValue + "] to type [" + type + "]", e);
    }
  }

  /**
   * fill default values to a variable of 'target'
   */
  public static <T> T fillDefault(final T target) {
    final Class<?> clazz = target.getClass();
    final List<String> props = getProps(clazz);

    for (final String prop : props) {
      // Blank names are skipped because propOrder defaults to a single empty string.
      if (hasText(prop)) {
        setDefaultValue(target, clazz, prop);
      }
    }

    return target;
  }

  /**
   * get property names which is ordered partially by XmlType#propOrder.
   *
   * @param clazz a XmlType annotated class
   */
  public static List<String> getProps(final Class<?> clazz) {
    final List<String> result = new ArrayList<String>();
    if (clazz == null) {
      return result;
    }

    String[] props;

    // get order from class first
    props = getPropsFromClass(clazz);
    result.addAll(Arrays.asList(props));

    // get order from interface
    for (final Class<?> iface : clazz.getInterfaces()) {
      props = getPropsFromClass(iface);
      result.addAll(Arrays.asList(props));
    }

    // get order from super class
    final Class<?> superClazz = clazz.getSuperclass();
    // For class B extends A where B lists x and A lists y, the result is [x, y]; duplicates are
    // kept, and recursion ends at a null superclass.
    final List<String> sProps = getProps(superClazz);
    result.addAll(sProps);

    return result;
  }

  private final static String[] EMPTY_STRINGS = new String[0];

  private static String[] getPropsFromClass(Class<?> clazz) {
    final XmlType xmlType = clazz.getAnnotation(XmlType.class);

    if (xmlType != null) {
      return xmlType.propOrder();
    }

    return EMPTY_STRINGS;
  }

  private static <T> void setDefaultValue(final T target, final Class<?> clazz, final String name) {
    try {
      final Field field = ReflectionUtil.getField(clazz, name);
      // allow reading and writing non-public fields
      field.setAccessible(true);
      final Class<?> type = field.getType();

      // Primitive fields read back boxed and never null, so they get no default and are also
      // passed over by the non-primitive check below.
      final Object currentValue = field.get(target);
      if (currentValue == null) {
        final Object defaultValue = getDefaultValue(clazz, name, type);
        if (defaultValue != null) {
          field.set(target, defaultValue);
        }
      } else {
        // True for fields declared as List or a subtype of it. Each element gets its defaults
        // filled.
        if (List.class.isAssignableFrom(type)) {
          fillDefaultToList((List) currentValue);
        } else if (!type.isPrimitive()) {
          // Any other object, strings included, is filled recursively; a type with no XmlType
          // propOrder yields no names and stays unchanged.
          fillDefault(currentValue);
        }
      }
    } catch (Exception e) {
      // A failure deep in the graph is wrapped again at each level on the way out.
      throw new IllegalArgumentException("fail to set defaultValue.", e);
    }
  }

  private static <T> void fillDefaultToList(List<T> list) {
    if (list == null) {
      return;
    }

    for (T target : list) {
      // A null element fails inside fillDefault and surfaces as IllegalArgumentException from
      // setDefaultValue.
      fillDefault(target);
    }
  }

  public static void strip(String namespace, Object target, String elementName, PrintStream out) {
    try {
      final JAXBContext context = JAXBContext.newInstance(target.getClass());
      final Marshaller marshaller = context.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
      marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
      // Wrapping target in a JAXBElement supplies the root name, so the class needs no
      // XmlRootElement; JAXB_FRAGMENT leaves out the XML declaration.
      marshaller.marshal(new JAXBElement<Object>(new QName(namespace, elementName), (Class) target.getClass(), target), out);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void strip(String namespace, Object target, PrintStream out) {
    final String elementName = getElementName(target);

    strip(namespace, target, elementName, out);
  }

  public static void strip(String namespace, Object target) {
    strip(namespace, target, System.err);
  }

  public static String stripToString(String namespace, Object target, String elementName) {
    final ByteArrayOutputStream bout = new ByteArrayOutputStream();

    final PrintStream out = new PrintStream(bout, true/*autoFlush*/);

    strip(namespace, target, elementName, out);

    out.flush();

    // The marshaller writes UTF-8 by default.
    return new String(bout.toByteArray(), StandardCharsets.UTF_8);
  }

  public static String stripToString(String namespace, Object target) {
    return stripToString(namespace, target, getElementName(target));
  }

  private static String getElementName(Object target) {
    final Class<?> clazz = target.getClass();
    final XmlType xmlType = clazz.getAnnotation(XmlType.class);
    if (xmlType != null) {
      final String name = xmlType.name();
      // ##default is the annotation's default, meaning no name was given, so the simple class name
      // is used.
      if (!name.equals("##default")) {
        return name;
      }
    }
    return clazz.getSimpleName();
  }

  public static String getXmlEncoding(final File xmlFile) throws IOException {
    try (final SniffedXmlInputStream sxis = new SniffedXmlInputStream(new FileInputStream(xmlFile))) {
      // The encoding is detected from the file's leading bytes and XML declaration without parsing
      // the document, and the stream is closed on return.
      return sxis.getXmlEncoding();
    }
  }
}
