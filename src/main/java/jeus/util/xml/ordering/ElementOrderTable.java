/*
 * Holds a serializable tree of element names for one namespace as a flat list, where an entry's id
 * is its list index and entry 0 is the root. Each entry keeps its parent id and a map from child
 * name to child id, and ElementSort uses those ids as the order children must appear in. Flags
 * mark an entry as recursive, meaning it is sorted with its parent's children, or as holding
 * choice or sequence members whose document order must be kept.
 */
package jeus.util.xml.ordering;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ElementOrderTable implements Serializable {
    private List<Entry> elements = new ArrayList<Entry>();
    private String namespace;

    public ElementOrderTable(String namespace) {
        this.namespace = namespace;
    }

    // get namespace
    public String getNamespace() { 
        return namespace; 
    }

    // get root entry
    public Entry getRoot() {
        if (elements.size() > 0) {
            return elements.get(0);
        }

        return null;
    }

    public void addEntry(int id, String name) {
        // List.add(index, ...) needs id <= current size and shifts later entries, so ids must be
        // added in increasing order for getEntry(id) to return the matching entry.
        elements.add(id, new Entry(id, name));
    }

    public void addEntry(int pid, int id, String name) {
        // create new entry & set entry
        elements.add(id, new Entry(pid, id, name));

        // The child link is made only when the parent entry already exists; otherwise the parent
        // never learns of this child.
        if (pid < elements.size()) {
            Entry parent = elements.get(pid);
            parent.addChild(id, name);
        }
    }

    // get entry
    public Entry getEntry(int id) { 
        return elements.get(id); 
    }

    public void debug(OutputStream os) {
        PrintWriter writer = new PrintWriter(os);
        writer.println("namespace:" + namespace);
        writer.println("entries:");

        for (Entry entry : elements) {
            // Each line reads id:parentId:name: followed by the child pairs; the writer is flushed
            // but never closed, so the caller's stream stays open.
            writer.print(entry.getId() + ":" + entry.getParent() + ":" + entry.getName() + ":");
            entry.debug(writer);
            writer.println();
            writer.flush();
        }
    }

    // sub entry
    public static class Entry implements Serializable {
        private int pid;
        private int id;
        private String name;
        /**
         * Maps a child's local name to its id; adding the same name twice keeps only the later id.
         */
        private Map<String, Integer> childMap = new HashMap<String, Integer>();
        private boolean isChoice = false;
        private boolean isIncludeChoiceOrSequence = false;
        private List<String> includeChoiceOrSequenceElements; // maintenance order of included choice elements
        private boolean isRecursive = false;

        public Entry(int id, String name) {
            // A parent id of -1 marks an entry without a parent, as for the root.
            this.pid = -1;
            this.id = id;
            this.name = name;
        }

        public Entry(int pid, int id, String name) {
            this.pid = pid;
            this.id = id;
            this.name = name;
        }

        public int getParent() { return pid; }

        public int getChild(String cname) { 
            Integer result = childMap.get(cname);

            // -1 signals a name this entry does not accept as a child.
            if (result == null)
                return -1;

            return result; 
        }

        public void addChild(int cid, String cname) {
            childMap.put(cname, cid);
        }

        public int getId() { return id; }
        /**
         * Changes only the field; the list position and the parent's child map keep the old id.
         */
        public void setId(int id) { this.id = id; }

        public String getName() { return name; }
        public void setName(String name) { this.name = name; }

        public void debug(PrintWriter writer) {
            Iterator<String> iter = childMap.keySet().iterator();

            while(iter.hasNext()) {
                String name = iter.next();
                Integer id = childMap.get(name);
                // Pairs come out in HashMap iteration order, not sorted by id.
                writer.print("{" + id + "," + name + "}");
                if (iter.hasNext()) {
                    writer.print(",");
                }
            }
        }

        public void setChoice(boolean b) {
            isChoice = b;
        }

        public boolean isChoice() {
            return isChoice;
        }

        public void setIncludeChoiceOrSequence(boolean b) {
            isIncludeChoiceOrSequence = b;
        }

        public boolean isIncludeChoiceOrSequence() {
            return isIncludeChoiceOrSequence;
        }

        public void setIncludeChoiceOrSequenceElements(List<String> includeChoiceElements) {
            this.includeChoiceOrSequenceElements = includeChoiceElements;
        }

        public List<String> getIncludeChoiceOrSequenceElements() {
            return this.includeChoiceOrSequenceElements;
        }

        public void setRecursive(boolean b) {
            isRecursive = b;
        }

        public boolean isRecursive() {
            return isRecursive;
        }
    }
}
