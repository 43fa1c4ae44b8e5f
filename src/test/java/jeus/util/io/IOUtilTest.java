/*
 * Checks IOUtil's byte-order helpers, readFully, closeSilently and its naming helpers. Numbers are
 * written into an 8-byte array and read back, with the big- and little-endian byte layouts
 * asserted directly. readFully is fed a stream that returns short reads, closeSilently gets a
 * closer that throws, and interest-op sets and raw addresses are turned into strings.
 */
package jeus.util.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.SequenceInputStream;
import java.nio.channels.SelectionKey;

import org.junit.Test;

public class IOUtilTest {
	@Test
	public void numbersRoundTripBigAndLittleEndian() {
		byte[] buf = new byte[8];

		IOUtil.writeShort(buf, 0, 0x1234);
		assertEquals(0x1234, IOUtil.readShort(buf, 0));
		assertEquals('\u1234', IOUtil.readChar(buf, 0));
		IOUtil.writeShort(buf, 0, 0x1234, true);
		// With the true flag the low byte comes first: 0x1234 is stored as 0x34, 0x12.
		assertArrayEquals(new byte[] {0x34, 0x12}, new byte[] {buf[0], buf[1]});

		IOUtil.writeShort(buf, 0, 0xFFFE);
		// The same two bytes 0xFF, 0xFE read as -2 when signed and 65534 when unsigned.
		assertEquals(-2, IOUtil.readShort(buf, 0));
		assertEquals(65534, IOUtil.readUShort(buf, 0));

		// Offset 2 puts the int in bytes 2 to 5; 0x89ABCDEF has its top bit set, so both sides are
		// the same negative int.
		IOUtil.writeInt(buf, 2, 0x89ABCDEF);
		assertEquals(0x89ABCDEF, IOUtil.readInt(buf, 2));
		IOUtil.writeInt(buf, 0, 0x01020304, true);
		assertArrayEquals(new byte[] {4, 3, 2, 1}, new byte[] {buf[0], buf[1], buf[2], buf[3]});

		IOUtil.writeLong(buf, 0, 0x0102030405060708L);
		// Without the flag, writeLong stores the high byte first, filling all 8 bytes.
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, buf);
		assertEquals(0x0102030405060708L, IOUtil.readLong(buf, 0));
		IOUtil.writeLong(buf, 0, -3L);
		assertEquals(-3L, IOUtil.readLong(buf, 0));
	}

	@Test
	public void readFullyJoinsShortReadsAndReturnsTheCountAtTheEnd() throws Exception {
		byte[] bytes = new byte[5];
		// The SequenceInputStream hands out 2 bytes and then 1, so a single read would not fill
		// the array. readFully returns 3, the count before end of stream, and leaves the last two
		// bytes 0.
		SequenceInputStream in = new SequenceInputStream(
				new ByteArrayInputStream(new byte[] {1, 2}), new ByteArrayInputStream(new byte[] {3}));

		assertEquals(3, IOUtil.readFully(in, bytes));
		assertArrayEquals(new byte[] {1, 2, 3, 0, 0}, bytes);
	}

	@Test
	public void closeSilentlySwallowsAThrowingCloseAndIgnoresNull() {
		final boolean[] closed = new boolean[1];
		IOUtil.closeSilently(new Closeable() {
			public void close() {
				closed[0] = true;
				// An Error, not an Exception, is thrown, so the test shows that even this does not
				// escape closeSilently.
				throw new Error("close failed");
			}
		});
		assertTrue(closed[0]);
		IOUtil.closeSilently(null);
	}

	@Test
	public void namesInterestOpsAndAddresses() {
		assertEquals("READ", IOUtil.convertInterestOpsName(SelectionKey.OP_READ));
		assertEquals("WRITE", IOUtil.convertInterestOpsName(SelectionKey.OP_WRITE));
		assertEquals("READ & WRITE", IOUtil.convertInterestOpsName(SelectionKey.OP_READ | SelectionKey.OP_WRITE));
		// OP_ACCEPT alone includes neither read nor write, so it is named NONE.
		assertEquals("NONE", IOUtil.convertInterestOpsName(SelectionKey.OP_ACCEPT));

		assertEquals("127.0.0.1", IOUtil.getIPAddrString(new byte[] {127, 0, 0, 1}));
		byte[] ipv6 = new byte[16];
		ipv6[15] = 1;
		// Sixteen bytes print as eight colon-separated groups with no zero compression; five bytes
		// fit neither address length and throw.
		assertEquals("0:0:0:0:0:0:0:1", IOUtil.getIPAddrString(ipv6));
		assertThrows(RuntimeException.class, () -> IOUtil.getIPAddrString(new byte[5]));
	}
}
