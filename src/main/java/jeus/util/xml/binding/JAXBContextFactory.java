package jeus.util.xml.binding;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Caches one JAXBContext per context path, because building a context is costly.
 */
public class JAXBContextFactory {
    private static Map<String, JAXBContext> contextTable = new HashMap<String, JAXBContext>();

    public static JAXBContext getContext(String contextPath) throws JAXBException {
        return getContext(contextPath, Thread.currentThread().getContextClassLoader());
    }

    public static JAXBContext getContext(String contextPath, ClassLoader loader) throws JAXBException {
        // The single-argument form passes the thread context loader, which may be null.
        if (loader == null) {
            throw new RuntimeException();
        }

        JAXBContext jaxbContext;
        synchronized (JAXBContextFactory.class) {
            jaxbContext = contextTable.get(contextPath);
            if (jaxbContext == null) {
                jaxbContext = JAXBContext.newInstance(contextPath, loader);
                // The key is the path only, so later calls with another loader get the context
                // built with the first loader. If newInstance throws, nothing is cached and the
                // next call retries.
                contextTable.put(contextPath, jaxbContext);
            }
        }
        return jaxbContext;
    }
}
