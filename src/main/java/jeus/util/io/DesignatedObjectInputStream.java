/*
 * Deserializes objects while choosing the class loader used for each class. It tries the
 * designated loader when one is given; otherwise it tries the thread context loader and then the
 * loader of this class. ObjectInputStream's default resolution is the last fallback.
 */
package jeus.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class DesignatedObjectInputStream extends ObjectInputStream {
	private final ClassLoader designatedLoader;
	private final ClassLoader systemLoader = DesignatedObjectInputStream.class.getClassLoader();

	public DesignatedObjectInputStream(InputStream in) throws IOException {
		this(in, null);
	}

	public DesignatedObjectInputStream(InputStream in, ClassLoader designatedLoader) throws IOException {
		super(in);
		this.designatedLoader = designatedLoader;
	}

	public Class resolveClass (ObjectStreamClass desc) throws IOException,
			ClassNotFoundException
	{
		try {
			if (designatedLoader != null) {
				// With a designated loader set, the context loader is skipped and only the default
				// resolution remains as a fallback. Passing false means static initializers do not
				// run while resolving.
				return Class.forName(desc.getName(), false, designatedLoader);
			} else {
				ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();

				if (contextLoader != null) {
					try {
						return Class.forName(desc.getName(), false, contextLoader);
					} catch (ClassNotFoundException ex) {
						// fall back to the system loader
                    }
                }

				return Class.forName(desc.getName(), false, systemLoader);
			} 
		} catch (ClassNotFoundException ex) {
			return super.resolveClass(desc);
		}
	}
}
