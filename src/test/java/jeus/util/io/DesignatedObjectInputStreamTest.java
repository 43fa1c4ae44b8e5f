/*
 * Checks which class loader DesignatedObjectInputStream asks. A loader passed to the constructor
 * is asked first; with none, the thread's context loader is asked; with a null context loader the
 * object is still read. Each case serializes an ArrayList and reads it back, and a recording
 * loader notes each class name it is asked for.
 */
package jeus.util.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DesignatedObjectInputStreamTest {
	/**
	 * The list is shared by every recording loader and cleared before the context-loader case, so
	 * the second contains check cannot pass on names left from the first.
	 */
	private final List<String> requested = new ArrayList<String>();

	/**
	 * A new loader each time: the JVM remembers what a loader has loaded and asks it only once.
	 */
	private ClassLoader recordingLoader() {
		return new ClassLoader(getClass().getClassLoader()) {
			// Each requested name is recorded before delegating to the parent, so the class
			// returned is the parent's and the lists still compare equal.
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				requested.add(name);
				return super.loadClass(name, resolve);
			}
		};
	}

	private Object readBack(Object written, ClassLoader designated) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(written);
		}
		// A null designated loader selects the one-argument constructor, leaving the choice of
		// loader to the stream.
		try (DesignatedObjectInputStream in = designated == null
				? new DesignatedObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))
				: new DesignatedObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()), designated)) {
			return in.readObject();
		}
	}

	@Test
	public void resolvesThroughTheDesignatedLoaderElseTheContextLoaderElseItsOwn() throws Exception {
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("a", "b"));

		assertEquals(list, readBack(list, recordingLoader()));
		assertTrue(requested.contains("java.util.ArrayList"));

		Thread thread = Thread.currentThread();
		ClassLoader saved = thread.getContextClassLoader();
		try {
			requested.clear();
			thread.setContextClassLoader(recordingLoader());
			assertEquals(list, readBack(list, null));
			assertTrue(requested.contains("java.util.ArrayList"));

			thread.setContextClassLoader(null);
			assertEquals(list, readBack(list, null));
		} finally {
			// Restoring the saved context loader in finally keeps later code on this thread from
			// seeing a recording or null loader.
			thread.setContextClassLoader(saved);
		}
	}
}
