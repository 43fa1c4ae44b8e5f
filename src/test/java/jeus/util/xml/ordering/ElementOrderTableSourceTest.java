/*
 * Checks that ElementOrderTableSource finds a serialized ElementOrderTable by namespace and root
 * element name and caches it. It also checks that a null namespace, an unknown namespace and an
 * unknown root each produce a distinct message. The class setup writes the table file under the
 * test classes directory before any test runs.
 */
package jeus.util.xml.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import jeus.util.xml.DomProcessor;

public class ElementOrderTableSourceTest {
    private static final String NAMESPACE = "urn:test:order";

    /**
     * Writes the table where the source looks for it: base/package/root.xso on the test classpath.
     */
    @BeforeClass
    public static void writeTable() throws Exception {
        ElementOrderTable table = new ElementOrderTable(NAMESPACE);
        table.addEntry(0, "config");
        table.addEntry(0, 1, "name");

        // The directory name is P or N for the sign of the namespace's hashCode followed by its
        // absolute value; a hash of -42 would give N42.
        int hash = NAMESPACE.hashCode();
        // getResource("") gives a classpath root directory, so a file written under it can be
        // found as a resource.
        File classes = new File(ElementOrderTableSourceTest.class.getClassLoader().getResource("").toURI());
        File dir = new File(classes, "xso/" + (hash < 0 ? "N" : "P") + Math.abs(hash));
        dir.mkdirs();
        // The file is named after the root element, config, with the .xso suffix.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "config.xso")))) {
            out.writeObject(table);
        }
    }

    @Test
    public void loadsATableByRootAndNamespaceOnceThenFromTheCache() throws Exception {
        // The base name passed here matches the xso directory written in setup.
        ElementOrderTableSource source = new ElementOrderTableSource("xso");
        ElementOrderTable table = source.getElementOrderTable("config", NAMESPACE);

        assertEquals(NAMESPACE, table.getNamespace());
        assertEquals(1, table.getRoot().getChild("name"));
        Document doc = DomProcessor.parse(new StringReader("<config xmlns=\"" + NAMESPACE + "\"/>"));
        // A lookup through a parsed document with the same root and namespace returns the same
        // table object, so the first load is cached.
        assertSame(table, source.getElementOrderTable(doc));
    }

    @Test
    public void tellsAMissingNamespacePackageOrRoot() {
        ElementOrderTableSource source = new ElementOrderTableSource("xso");

        // The three failures are told apart only by message: a missing namespace, no package for
        // an unknown namespace, and no resource for a root that has no file.
        assertMessage("must have namespace", () -> source.getElementOrderTable("config", null));
        assertMessage("package for 'urn:test:unknown'", () -> source.getElementOrderTable("config", "urn:test:unknown"));
        assertMessage("resource for root element 'server'", () -> source.getElementOrderTable("server", NAMESPACE));
    }

    /**
     * The message is passed to assertTrue, so a failing check prints the actual text.
     */
    private static void assertMessage(String part, org.junit.function.ThrowingRunnable call) {
        String message = assertThrows(ElementException.class, call).getMessage();
        assertTrue(message, message.contains(part));
    }
}
