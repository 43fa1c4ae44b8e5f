/*
 * Checks XMLConverter through a subclass that maps ServerType to a name-port pair. A file is read
 * into the pair, a pair is written to a file, and a ServerType is read from and written to a file
 * directly. Each written file is read back to check the round trip.
 */
package jeus.util.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.AbstractMap.SimpleEntry;

import javax.xml.bind.JAXBElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLConverterTest {
  static class ServerConverter extends XMLConverter<ServerType, SimpleEntry<String, Integer>> {
    ServerConverter() throws Exception {
      // The context path is this package, where ObjectFactory declares the server element.
      super("jeus.util.xml");
    }

    public SimpleEntry<String, Integer> unmarshal(ServerType jaxbType) {
      return new SimpleEntry<String, Integer>(jaxbType.name, jaxbType.port);
    }

    /**
     * The jaxbType argument is ignored; a fresh ServerType is built and wrapped in the server
     * element so the output has a root name.
     */
    public JAXBElement<ServerType> marshal(SimpleEntry<String, Integer> object, ServerType jaxbType) {
      ServerType server = new ServerType();
      server.name = object.getKey();
      server.port = object.getValue();
      return new ObjectFactory().createServer(server);
    }
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void bindsAFileToADomainObjectAndWritesItBack() throws Exception {
    ServerConverter converter = new ServerConverter();
    File in = folder.newFile("in.xml");
    // Only the root carries the namespace prefix; name and port have none, so they are in no
    // namespace.
    Files.write(in.toPath(), ("<s:server xmlns:s=\"" + ObjectFactory.NAMESPACE + "\">"
        + "<name>main</name><port>9736</port></s:server>").getBytes(StandardCharsets.UTF_8));

    assertEquals(new SimpleEntry<String, Integer>("main", 9736), converter.unmarshal(in));

    File out = folder.newFile("out.xml");
    converter.marshal(new SimpleEntry<String, Integer>("backup", 9737), out);
    ServerType server = converter.getJAXBTypeFromFile(out);
    assertEquals("backup", server.name);

    // Changing the port after reading, then writing and reading again, shows the second file
    // carries the new value, 9738.
    server.port = 9738;
    File again = folder.newFile("again.xml");
    converter.setJAXBTypeToFile(new ObjectFactory().createServer(server), again);
    assertEquals(new SimpleEntry<String, Integer>("backup", 9738), converter.unmarshal(again));
  }
}
