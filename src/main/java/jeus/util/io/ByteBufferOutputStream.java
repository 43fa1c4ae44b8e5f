/*
 * Collects written bytes in a heap ByteBuffer that grows on demand. Each write checks the
 * remaining space and, when it is short, calls realloc to copy the contents into a larger buffer
 * sized to fit the write plus 200 bytes of padding.
 */
package jeus.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ByteBufferOutputStream extends OutputStream {
	private ByteBuffer buffer;
	private int PADDING = 200;

	public ByteBufferOutputStream(int startingSize) {
		buffer = ByteBuffer.allocate(startingSize);
	}

	/**
	 * clear keeps the current capacity, so a buffer that has grown stays grown.
	 */
	public void reset() {
		this.buffer.clear();
	}

	public ByteBuffer getByteBuffer() {
		return buffer;
	}

	public ByteBuffer setByteBuffer(int startingSize) {
		buffer = ByteBuffer.allocate(startingSize);
		return buffer;
	}

	public void write(int b) throws IOException {
		if (!buffer.hasRemaining()) {
			realloc(buffer.limit() + PADDING);
		}
		buffer.put((byte) b);
	}
	public void write(byte[]b) {
		if (buffer.remaining() < b.length) {
			// Example: a 10-byte buffer holding 8 bytes that is given a 5-byte array grows to 10 +
			// (5 - 2) + 200 = 213.
			realloc(buffer.limit() + (b.length - buffer.remaining()) + PADDING);
		}
		buffer.put(b);
	}

	public void write(byte[]b, int off, int len) {
		if (buffer.remaining() < len) {
			realloc(buffer.limit() + (len - buffer.remaining()) + PADDING);
		}
		buffer.put(b, off, len);
	}

	public void realloc(int newSize) {
		ByteBuffer newbuffer = ByteBuffer.allocate(newSize);
		// flip sets the limit to the written position, so only bytes written so far are copied,
		// and the new buffer continues in write mode right after them.
		buffer.flip();
		newbuffer.put(buffer);
		buffer = newbuffer;
	}

    public void close() {
        buffer = null;
    }
}
