/*
 * Checks that ServiceDiscovery finds exactly two Greeter providers, First and then Second, and
 * that getServices returns the same list object on every call shown.
 */
package jeus.util.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;

public class ServiceDiscoveryTest {
  public interface Greeter {
  }

  public static class First implements Greeter {
  }

  public static class Second implements Greeter {
  }

  @Test
  public void findsTheRegisteredProvidersInOrderOnce() {
    ServiceDiscovery<Greeter> discovery = new ServiceDiscovery<Greeter>(Greeter.class);
    List<Greeter> services = discovery.getServices();

    assertEquals(2, services.size());
    assertEquals(First.class, services.get(0).getClass());
    assertEquals(Second.class, services.get(1).getClass());
    // assertSame rather than assertEquals: the list is kept and handed out again, not rebuilt.
    assertSame(services, discovery.getServices());
  }
}
