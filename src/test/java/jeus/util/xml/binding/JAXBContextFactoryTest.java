/*
 * Checks that JAXBContextFactory returns one cached context for a context path under the default
 * loader, gives a different loader its own context, and rejects a null loader.
 */
package jeus.util.xml.binding;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class JAXBContextFactoryTest {
    @Test
    public void returnsOneContextForAPathAndNeedsALoader() throws Exception {
        assertSame(JAXBContextFactory.getContext("jeus.util.xml"), JAXBContextFactory.getContext("jeus.util.xml"));
        assertThrows(RuntimeException.class, () -> JAXBContextFactory.getContext("jeus.util.xml", null));

        ClassLoader other = new ClassLoader(getClass().getClassLoader()) {};
        // other delegates to the test's loader but is a distinct loader object, so it gets a
        // context of its own.
        assertNotSame(JAXBContextFactory.getContext("jeus.util.xml"), JAXBContextFactory.getContext("jeus.util.xml", other));
    }
}
