/*
 * Finds and caches the ElementOrderTable for a root element by reading a Java-serialized object
 * from a classpath resource named after the namespace and root element. Lookups go through an
 * unsynchronized cache keyed by package name and root name, and a failure becomes an
 * ElementException whose message says which location was missing.
 */
package jeus.util.xml.ordering;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class ElementOrderTableSource {
    private static final String DEFAULT_EXTENSION = ".xso";

    private String baseLocation;
    private String extension;
    private Map<String, ElementOrderTable> cache = new HashMap<String, ElementOrderTable>();

    public ElementOrderTableSource(String baseLocation) {
        this(baseLocation, DEFAULT_EXTENSION);
    }

    public ElementOrderTableSource(String baseLocation, String extension) {
        this.baseLocation = baseLocation;
        this.extension = extension;
    }

    public ElementOrderTable getElementOrderTable(Document doc) throws ElementException {
        // getLocalName is null for elements made by DOM Level 1 methods, so the document should
        // come from a namespace-aware parser.
        return getElementOrderTable(
            doc.getDocumentElement().getLocalName(),
            doc.getDocumentElement().getNamespaceURI()
        );
    }

    public ElementOrderTable getElementOrderTable(String rootname, String namespace) throws ElementException {
        if (namespace == null) {
            throw new ElementException("XML Document must have namespace for root element '" + rootname + "'.");
        }
            
        int hashcode = namespace.hashCode();
        // The namespace hash becomes a directory name: a hashcode of -123 gives N123 and 456 gives
        // P456.
        String packageName = ((hashcode < 0) ? "N" : "P") + Math.abs(hashcode);
        String packageLocation = baseLocation + '/' + packageName;
        String resourceLocation = packageLocation + '/' + rootname + extension;
        // Only tables that loaded successfully enter the cache, so a failed lookup tries the
        // resource again on the next call.
        ElementOrderTable t = cache.get(getKey(packageName, rootname));

        if (t != null) {
            return t;
        }

        try {
            /* load table */
            URL url = getURL(resourceLocation);

            // If getResource found nothing, url is null and openStream throws, which the catch
            // below turns into a message naming the absent location.
            try (InputStream in = url.openStream(); ObjectInputStream input = new ObjectInputStream(in)) {
                t = (ElementOrderTable)input.readObject();
            }

            /* put table to cache */
            cache.put(getKey(packageName, rootname), t);
            return t;
        } catch (Exception e) {
            // Checking the package directory first separates a wrong namespace from a missing root
            // element; when both exist, the original error is wrapped.
            URL packageURL = getURL(packageLocation);

            if(packageURL == null) {
                throw new ElementException("Unable to find '" + packageLocation + "' package for '" + namespace + "'. Check the namespace in xml document.");
            } else {
                URL resourceURL = getURL(resourceLocation);

                if(resourceURL == null) {
                    throw new ElementException("Unable to find '" + resourceLocation + "' resource for root element '" + rootname + "' in '" + namespace + "' namespace. Check this namespace contains the '" + rootname + "' element or not.");
                } else {
                    throw new ElementException(e);
                }
            }
        }
    }
    
    private String getKey(String key1, String key2) {
        return key1 + "_" + key2;
    }
    
    private URL getURL(String location) {
        // Uses this class's own loader, not the thread's context loader.
        return getClass().getClassLoader().getResource(location);
    }
}
