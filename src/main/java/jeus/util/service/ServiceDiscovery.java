package jeus.util.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * discover services from spreaded "META-INF/service", find 'provider-configuration' files from them, and then try to create instanciate providers.
 * this class does not ensure that service provider object does not have thread-safe.
 * it is user's responsibility to guarantee the thread-safety of service provide object.
 *
 * <pre>
 * for (MessageConverter converter : new ServiceDiscovery<MessageConverter>(MessageConverter.class).getServices()) {
 *   ...
 * }
 * </pre>
 */
public class ServiceDiscovery<T> {
  /**
   * volatile lets getServices read without locking and still see the fully built list that
   * discover() published.
   */
  private volatile List<T> serviceObjects;
  private ServiceLoader<T> serviceLoader;

  public ServiceDiscovery(Class<T> service) {
    // The context class loader is captured once, at construction.
    this(service, Thread.currentThread().getContextClassLoader());
  }

  public ServiceDiscovery(Class<T> service, ClassLoader loader) {
    serviceLoader = ServiceLoader.load(service, loader);
  }

  public List<T> getServices() {
    if (serviceObjects == null) {
      discover();
    }

    return serviceObjects;
  }

  /**
   * Providers are instantiated as the iterator advances. If one fails, the error propagates,
   * serviceObjects stays null and the next call retries.
   */
  public synchronized void discover() {
    // entering synchronization block does not attempt if the target was initialized because of simple field managability of variable 'serviceObjects'
    if (serviceObjects != null) {
      return;
    }

    List<T> discovered = new ArrayList<T>();

    Iterator<T> iter = serviceLoader.iterator();

    while (iter.hasNext()) {
      discovered.add(iter.next());
    }

    // the serviceObject list will not be modified
    serviceObjects = Collections.unmodifiableList(discovered);
  }
}
