/*
 * Checks that a ByteBufferOutputStream started at capacity 1 grows as single bytes, whole arrays
 * and array slices are written, keeping every byte in order. It also checks that reset rewinds the
 * stream so the next write lands at index 0. A ByteArrayOutputStream fed the same calls supplies
 * the expected bytes.
 */
package jeus.util.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class ByteBufferOutputStreamTest {
	@Test
	public void writesPastTheStartingSizeGrowAndKeepEveryByte() throws Exception {
		byte[] block = new byte[300];
		for (int i = 0; i < block.length; i++) {
			block[i] = (byte) i;
		}
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		ByteBufferOutputStream out = new ByteBufferOutputStream(1);

		out.write(7);
		out.write(8);
		out.write(block);
		out.write(block, 50, 250);
		expected.write(7);
		expected.write(8);
		expected.write(block);
		expected.write(block, 50, 250);

		ByteBuffer buffer = out.getByteBuffer();
		// flip sets the limit to the write position, so remaining() counts only written bytes: 2 +
		// 300 + 250 = 552.
		buffer.flip();
		byte[] written = new byte[buffer.remaining()];
		buffer.get(written);
		assertArrayEquals(expected.toByteArray(), written);

		out.reset();
		out.write(9);
		assertEquals(1, out.getByteBuffer().position());
		assertEquals(9, out.getByteBuffer().get(0));
	}
}
