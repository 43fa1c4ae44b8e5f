/*
 * Reorders the child elements of a DOM document in place to match the ids in an ElementOrderTable.
 * The public sort checks the root name against entry 0, then the private sort walks down the tree.
 * At each element it removes the element children, sorts them by the child ids of the matching
 * entry, restores document order among choice or sequence members, and appends them after any text
 * or comment nodes left behind. It then recurses into each child with that child's id, sharing one
 * comparator that is re-pointed at each level's entry.
 */
package jeus.util.xml.ordering;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementSort {
    public static void sort(Document doc, ElementOrderTable t) throws ElementException {
        /* get root element */
        ElementOrderTable.Entry entry = t.getEntry(0);
        Element root = doc.getDocumentElement();

        if (!root.getLocalName().equals(entry.getName())) {
            throw new ElementException("unexpected root element '" + root.getLocalName() + "'.");
        }

        /* sort elements */
        sort(t, 0, root, new ElementComparator());
    }

    private static void sort(ElementOrderTable t, int id, Element e, ElementComparator c) throws ElementException {
        // Children of absolute-ordering and webinf-first elements keep their document order.
        if (ignoreSort(e)) {
            return;
        }

        List<Node> elements = new ArrayList<Node>();
        List<Node> copyElements = new ArrayList<Node>();
        NodeList childList = e.getChildNodes();
        ElementOrderTable.Entry entry = t.getEntry(id);

        /* remove children nodes from element */
        int cnt = childList.getLength();
        // The child list is live: removing a node shifts the rest down, so item advances only past
        // non-element nodes while the loop still visits all cnt original children.
        int item = 0;

        if (entry.isRecursive()) {
            // A recursive entry is sorted, and its children resolved, with its parent's entry.
            ElementOrderTable.Entry parentEntry = t.getEntry(entry.getParent());
            entry = parentEntry;
            c.setEntry(parentEntry);

            for (int i = 0; i < cnt; i++) {
                Node node = childList.item(item);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    int cid = parentEntry.getChild(node.getLocalName());

                    // Children removed before this throw are not put back into the element.
                    if (cid < 0) {
                        throw new ElementException ("'" + e.getLocalName() + "' element does not contain '" + node.getLocalName() + "' child element.");
                    }

                    Node n = e.removeChild(node);

                    elements.add(n);
                    copyElements.add(n);
                } else {
                    item++;
                }
            }
        } else {
            c.setEntry(entry);

            for (int i = 0; i < cnt; i++) {
                Node node = childList.item(item);

                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    int cid = entry.getChild(node.getLocalName());

                    if (cid < 0) {
                        throw new ElementException ("'" + e.getLocalName() + "' element does not contain '" + node.getLocalName() + "' child element.");
                    }

                    Node n = e.removeChild(node);

                    elements.add(n);
                    copyElements.add(n);
                } else {
                    item++;
                }
            }
        }

        /* sort children node */
        Collections.sort(elements, c);

        if (entry.isIncludeChoiceOrSequence()) {
            List<String> choiceOrSequenceElements = entry.getIncludeChoiceOrSequenceElements();
            sortIncludeChoice(elements, copyElements, choiceOrSequenceElements);
        }

        /* write children elements into element */
        for (Node node : elements) {
            /* write */
            e.appendChild(node);

            /* recursive */
            int cid = entry.getChild(node.getLocalName());
            // Recursion happens only after this level's sort is done, so re-pointing the shared
            // comparator at a child's entry cannot disturb it.
            sort(t, cid, (Element)node, c);
        }
    }

    private static boolean ignoreSort(Element e) {
        String localName = e.getLocalName();
        return  "absolute-ordering".equals(localName) || "webinf-first".equals(localName);
    }

    /**
     * Puts choice or sequence members back in document order inside the slots the sort gave them.
     * With ids a=1, b=2, c=3, members {a, b} and original [b, c, a], the sort gives [a, b, c];
     * slots 0 and 1 receive b and a, yielding [b, a, c].
     */
    private static void sortIncludeChoice(
                       List<Node> elements, 
                          List<Node> copyElements,
                          List<String>choiceOrSequenceElements) {
		List<Integer> indexElements = new ArrayList<Integer>(); 
        List<Integer> indexCopyElements = new ArrayList<Integer>(); 
		
        for (int i = 0; i < elements.size(); i++) {
			Node temp = elements.get(i);
			if (choiceOrSequenceElements.contains(temp.getLocalName())) 
				indexElements.add(i);
		}
		
        for (int i = 0; i < elements.size(); i++) {
            Node temp = copyElements.get(i);
            if (choiceOrSequenceElements.contains(temp.getLocalName()))
                indexCopyElements.add(i);
        }
		
		for (int i = 0; i < indexElements.size(); i++) {
			Node node = copyElements.get(indexCopyElements.get(i));
			elements.set(indexElements.get(i), node);
		}
    }

    private static class ElementComparator implements Comparator<Node> {
        private ElementOrderTable.Entry entry;

        ElementComparator() { }

        void setEntry(ElementOrderTable.Entry entry) {
            this.entry = entry;
        }

        /**
         * Collections.sort is stable, so same-named siblings keep their relative order; with
         * title=1 and body=2, [body, title] becomes [title, body].
         */
        public int compare(Node o1, Node o2) {
            int n1 = entry.getChild(o1.getLocalName());
            int n2 = entry.getChild(o2.getLocalName());
            // Unknown names were rejected before sorting, so both ids come from the entry's map.
            return n1 - n2;
        }
    }
}
