package jeus.util.xml.binding;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Caches one JAXBContext per context path and class loader, because building a context is costly.
 */
public class JAXBContextFactory {
    private static Map<List<Object>, JAXBContext> contextTable = new HashMap<List<Object>, JAXBContext>();

    public static JAXBContext getContext(String contextPath) throws JAXBException {
        return getContext(contextPath, Thread.currentThread().getContextClassLoader());
    }

    public static JAXBContext getContext(String contextPath, ClassLoader loader) throws JAXBException {
        // The single-argument form passes the thread context loader, which may be null.
        if (loader == null) {
            throw new RuntimeException();
        }

        JAXBContext jaxbContext;
        List<Object> key = Arrays.asList(contextPath, loader);
        synchronized (JAXBContextFactory.class) {
            jaxbContext = contextTable.get(key);
            if (jaxbContext == null) {
                jaxbContext = JAXBContext.newInstance(contextPath, loader);
                // The key is the path and the loader, so each loader gets a context of its own
                // classes. If newInstance throws, nothing is cached and the next call retries.
                contextTable.put(key, jaxbContext);
            }
        }
        return jaxbContext;
    }
}
