/*
 * Registers a GenericMBean that wraps a plain Pool bean with a hand-built MBeanInfo on the
 * platform MBean server, then drives it only through the server: single and bulk attribute reads
 * and writes, and an operation call. The MBeanInfo decides what is writable, so Owner stays
 * read-only even though Pool has setOwner. Each test registers under one fixed ObjectName in setup
 * and unregisters in teardown, so the next setup can register that name again.
 */
package jeus.util.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GenericMBeanTest {
	/**
	 * Pool exposes getters, setters, an is-getter and one operation; grow adds its argument to
	 * size and returns the new size.
	 */
	public static class Pool {
		private String name = "main";
		private int size = 4;
		private String owner = "ops";

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getSize() { return size; }
		public void setSize(int size) { this.size = size; }
		public String getOwner() { return owner; }
		public void setOwner(String owner) { this.owner = owner; }
		/**
		 * isFull turns true once size reaches 10.
		 */
		public boolean isFull() { return size >= 10; }
		public int grow(int by) { return size += by; }
	}

	private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
	private final Pool pool = new Pool();
	private ObjectName name;

	@Before
	public void register() throws Exception {
		// The flags are readable, writable and is-getter: Full is read through isFull, and Owner
		// is marked not writable. The null arrays stand for no constructors and no notifications.
		MBeanInfo info = new MBeanInfo(Pool.class.getName(), "a pool",
				new MBeanAttributeInfo[] {
					new MBeanAttributeInfo("Name", "java.lang.String", "name", true, true, false),
					new MBeanAttributeInfo("Size", "int", "size", true, true, false),
					new MBeanAttributeInfo("Full", "boolean", "full", true, false, true),
					new MBeanAttributeInfo("Owner", "java.lang.String", "owner", true, false, false) },
				null,
				new MBeanOperationInfo[] {
					new MBeanOperationInfo("grow", "grows the pool",
						new MBeanParameterInfo[] { new MBeanParameterInfo("by", "int", "step") },
						"int", MBeanOperationInfo.ACTION) },
				null);
		name = new ObjectName("jeus.util.jmx:type=GenericMBeanTest");
		server.registerMBean(new GenericMBean(pool, info), name);
	}

	@After
	public void unregister() throws Exception {
		server.unregisterMBean(name);
	}

	@Test
	public void servesAttributesAndOperationsOnThePlatformServer() throws Exception {
		assertEquals("main", server.getAttribute(name, "Name"));
		// Size starts at 4, below 10, so Full reads false.
		assertEquals(false, server.getAttribute(name, "Full"));

		server.setAttribute(name, new Attribute("Size", 9));
		assertEquals(9, pool.getSize());
		// Setting Size to 9 and growing by 3 gives 12, which passes isFull's threshold of 10.
		assertEquals(12, server.invoke(name, "grow", new Object[] { 3 }, new String[] { "int" }));
		assertEquals(true, server.getAttribute(name, "Full"));
		// The class name comes from the given MBeanInfo, which was built with Pool's class name.
		assertEquals(Pool.class.getName(), server.getMBeanInfo(name).getClassName());
	}

	@Test
	public void rejectsWrongTypesAndUnknownNames() {
		// A String for the int Size is an invalid value; an unknown attribute and an unknown
		// operation each raise their own exception.
		assertThrows(InvalidAttributeValueException.class,
				() -> server.setAttribute(name, new Attribute("Size", "nine")));
		assertThrows(AttributeNotFoundException.class, () -> server.getAttribute(name, "Colour"));
		assertThrows(ReflectionException.class,
				() -> server.invoke(name, "shrink", new Object[] { 3 }, new String[] { "int" }));
	}

	@Test
	public void keepsReadOnlyAttributesAndTakesNullOnlyForObjects() throws Exception {
		// Owner is readable but not writable in the info, so setting it fails as not found and the
		// pool keeps ops.
		assertThrows(AttributeNotFoundException.class, () -> server.setAttribute(name, new Attribute("Owner", "dev")));
		assertEquals("ops", pool.getOwner());

		// null cannot go into the primitive int Size, but the String Name accepts it.
		assertThrows(InvalidAttributeValueException.class, () -> server.setAttribute(name, new Attribute("Size", null)));
		server.setAttribute(name, new Attribute("Name", null));
		assertNull(pool.getName());
	}

	@Test
	public void bulkCallsLeaveOutWhatFails() throws Exception {
		// The unknown Colour is dropped instead of failing the call, so the list holds Name and
		// Size, with Size at index 1.
		AttributeList read = server.getAttributes(name, new String[] { "Name", "Colour", "Size" });
		assertEquals(2, read.size());
		assertEquals("Size", ((Attribute) read.get(1)).getName());

		AttributeList request = new AttributeList();
		request.add(new Attribute("Name", "backup"));
		request.add(new Attribute("Size", "nine"));
		// The bad Size is left out of the returned list while Name is still set, and the pool
		// keeps its size of 4.
		AttributeList set = server.setAttributes(name, request);
		assertEquals(1, set.size());
		assertEquals("backup", pool.getName());
		assertEquals(4, pool.getSize());
	}
}
