/*
 * Checks ElementSort.sort against hand-built ElementOrderTables, where addEntry(0, name) sets the
 * root and addEntry(parent, id, name) adds a child under entry parent. It covers children
 * reordered at two levels, absolute-ordering left as written, a choice group keeping document
 * order within its slots, and a recursive entry sorted by its parent's children. It also covers
 * errors for a wrong root and an unknown child.
 */
package jeus.util.xml.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import jeus.util.xml.DomProcessor;

public class ElementSortTest {
    private static Document parse(String body) {
        // Every body is wrapped in a root r in urn:test:sort, the namespace each table uses.
        return DomProcessor.parse(new StringReader("<r xmlns=\"urn:test:sort\">" + body + "</r>"));
    }

    /**
     * Only element children are listed, so text or whitespace nodes cannot change the orders
     * compared.
     */
    private static List<String> children(Node parent) {
        List<String> names = new ArrayList<String>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                names.add(node.getLocalName());
            }
        }
        return names;
    }

    @Test
    public void putsChildrenInTheTableOrderAtTwoLevelsAndLeavesAbsoluteOrdering() throws Exception {
        ElementOrderTable table = new ElementOrderTable("urn:test:sort");
        table.addEntry(0, "r");
        table.addEntry(0, 1, "a");
        table.addEntry(0, 2, "b");
        // absolute-ordering has no children in the table, yet its z and w are kept in document
        // order rather than raising an error.
        table.addEntry(0, 3, "absolute-ordering");
        table.addEntry(2, 4, "x");
        table.addEntry(2, 5, "y");
        Document doc = parse("<absolute-ordering><z/><w/></absolute-ordering><b><y/><x/></b><a/>");

        ElementSort.sort(doc, table);

        Element root = doc.getDocumentElement();
        assertEquals(Arrays.asList("a", "b", "absolute-ordering"), children(root));
        // The input has no whitespace, so child nodes are only elements and item(1) is b after
        // sorting.
        assertEquals(Arrays.asList("x", "y"), children(root.getChildNodes().item(1)));
        assertEquals(Arrays.asList("z", "w"), children(root.getChildNodes().item(2)));
    }

    @Test
    public void keepsTheDocumentOrderOfAChoiceGroupWithinItsSlots() throws Exception {
        ElementOrderTable table = new ElementOrderTable("urn:test:sort");
        table.addEntry(0, "r");
        table.addEntry(0, 1, "x");
        table.addEntry(0, 2, "y");
        table.addEntry(0, 3, "z");
        // x and y are marked as a choice or sequence group at the root.
        table.getRoot().setIncludeChoiceOrSequence(true);
        table.getRoot().setIncludeChoiceOrSequenceElements(Arrays.asList("x", "y"));
        Document doc = parse("<y/><z/><x/>");

        ElementSort.sort(doc, table);

        // y and x keep their document order within the slots for x and y, and z, numbered after
        // both, moves last.
        assertEquals(Arrays.asList("y", "x", "z"), children(doc.getDocumentElement()));
    }

    @Test
    public void sortsARecursiveEntryByItsParentsChildren() throws Exception {
        ElementOrderTable table = new ElementOrderTable("urn:test:sort");
        table.addEntry(0, "r");
        table.addEntry(0, 1, "g");
        table.addEntry(1, 2, "a");
        table.addEntry(1, 3, "b");
        table.addEntry(1, 4, "g");
        // Entry 4, a g inside g, is marked recursive and has no children of its own, so the inner
        // g is sorted by entry 1's children a, b and g.
        table.getEntry(4).setRecursive(true);
        Document doc = parse("<g><g><b/><a/></g><a/></g>");

        ElementSort.sort(doc, table);

        Node outer = doc.getDocumentElement().getFirstChild();
        // The outer g's children become a and then g, and the inner g's b and a become a and then
        // b.
        assertEquals(Arrays.asList("a", "g"), children(outer));
        assertEquals(Arrays.asList("a", "b"), children(outer.getChildNodes().item(1)));
    }

    @Test
    public void rejectsAWrongRootAndAnUnknownChild() {
        ElementOrderTable table = new ElementOrderTable("urn:test:sort");
        table.addEntry(0, "other");
        // The table's root, other, does not match the document's r, so sort throws.
        assertThrows(ElementException.class, () -> ElementSort.sort(parse(""), table));

        ElementOrderTable rooted = new ElementOrderTable("urn:test:sort");
        rooted.addEntry(0, "r");
        rooted.addEntry(0, 1, "a");
        // c is not a child of r in the table, so sort throws even though a is known.
        assertThrows(ElementException.class, () -> ElementSort.sort(parse("<a/><c/>"), rooted));
    }
}
