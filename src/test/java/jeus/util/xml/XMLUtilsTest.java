/*
 * Checks four XMLUtils helpers. fillDefault fills null fields from @XmlElement defaults and goes
 * into nested objects and list elements. getProps gathers propOrder names from a class, its
 * interfaces and its superclass. stripToString writes an object as an XML fragment with no
 * declaration, and getXmlEncoding reads a file's declared encoding or falls back to UTF-8.
 */
package jeus.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class XMLUtilsTest {
  public enum Level {
    LOW, HIGH;

    /**
     * The text is upper-cased, so the lower-case default "high" resolves to HIGH.
     */
    public static Level fromValue(String value) {
      return valueOf(value.toUpperCase());
    }
  }

  /**
   * Only name, count and level carry defaults; nested, items and extra have none and show how
   * fillDefault treats objects, lists and a plain Object.
   */
  @XmlType(propOrder = {"name", "count", "level", "nested", "items", "extra"})
  public static class Config {
    @XmlElement(defaultValue = "main")
    String name;
    @XmlElement(defaultValue = "5")
    Integer count;
    @XmlElement(defaultValue = "high")
    Level level;
    @XmlElement
    Config nested;
    @XmlElement
    List<Config> items;
    @XmlElement
    Object extra;
  }

  /**
   * Each type in Derived's hierarchy names one property, so the order of the returned list shows
   * which type is read first.
   */
  @XmlType(propOrder = "fromInterface")
  public interface Marked {
  }

  @XmlType(propOrder = "fromSuperclass")
  public static class Base {
  }

  @XmlType(propOrder = "fromClass")
  public static class Derived extends Base implements Marked {
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "point")
  public static class Point {
    int x = 1;
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  public static class Unnamed {
    String text = "caf\u00e9";
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void fillDefaultFillsNullFieldsNestedObjectsAndListElements() {
    Config config = new Config();
    // count is set to 7 so the test shows that a non-null value is kept rather than replaced by
    // the default 5.
    config.count = 7;
    config.nested = new Config();
    config.items = new ArrayList<Config>(Arrays.asList(new Config()));
    // A property declared Object is no list: it is left as it is.
    config.extra = "text";

    // The object passed in is returned, filled in place.
    assertSame(config, XMLUtils.fillDefault(config));
    assertEquals("main", config.name);
    assertEquals(Integer.valueOf(7), config.count);
    assertEquals(Level.HIGH, config.level);
    assertEquals("text", config.extra);
    // The nested Config got its own default count of 5 even though the outer count stayed 7.
    assertEquals(Integer.valueOf(5), config.nested.count);
    assertEquals("main", config.items.get(0).name);
    // The text default "high" comes back converted to the field's type, Level.HIGH.
    assertEquals(Level.HIGH, XMLUtils.getDefaultValue(Config.class, "level", Level.class));
  }

  @Test
  public void getPropsOrdersClassThenInterfacesThenSuperclass() {
    assertEquals(Arrays.asList("fromClass", "fromInterface", "fromSuperclass"), XMLUtils.getProps(Derived.class));
  }

  @Test
  public void stripToStringNamesTheElementInTheGivenNamespaceWithNoDeclaration() {
    String point = XMLUtils.stripToString("urn:strip", new Point());
    // The output has no XML declaration, yet it still parses as a document on its own.
    assertFalse(point, point.contains("<?xml"));
    Element root = DomProcessor.parse(new StringReader(point)).getDocumentElement();
    assertEquals("point", root.getLocalName());
    assertEquals("urn:strip", root.getNamespaceURI());
    assertEquals("1", root.getTextContent().trim());

    // A third argument overrides the element name.
    String given = XMLUtils.stripToString("urn:strip", new Point(), "spot");
    assertEquals("spot", DomProcessor.parse(new StringReader(given)).getDocumentElement().getLocalName());
    String unnamed = XMLUtils.stripToString("urn:strip", new Unnamed());
    assertEquals("Unnamed", DomProcessor.parse(new StringReader(unnamed)).getDocumentElement().getLocalName());
    // The é stays a literal character in the string, not a character reference.
    assertTrue(unnamed, unnamed.contains("<text>caf\u00e9</text>"));
  }

  @Test
  public void getXmlEncodingReadsTheDeclarationElseUtf8() throws Exception {
    File latin1 = folder.newFile("latin1.xml");
    Files.write(latin1.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a/>".getBytes(StandardCharsets.ISO_8859_1));
    File plain = folder.newFile("plain.xml");
    // plain.xml has no declaration at all, so UTF-8 is returned as the fallback.
    Files.write(plain.toPath(), "<a/>".getBytes(StandardCharsets.UTF_8));

    assertEquals("ISO-8859-1", XMLUtils.getXmlEncoding(latin1));
    assertEquals("UTF-8", XMLUtils.getXmlEncoding(plain));
  }
}
