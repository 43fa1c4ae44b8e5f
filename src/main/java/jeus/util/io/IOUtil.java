/*
 * Static helpers for quiet closing, naming NIO interest ops, and packing primitives into and out
 * of byte arrays. Reads are always big-endian, so readShort, readInt and readLong return what the
 * default write calls store; the little-endian option exists only for writing shorts and ints.
 * readFully loops over InputStream.read to fill a range, and getIPAddrString turns a raw 4- or
 * 16-byte address into text.
 */
package jeus.util.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.SelectionKey;

public class IOUtil {
    public static final int SIZE_IPv4_ADDR = 4;
    public static final int SIZE_IPv6_ADDR = 16;

	public static void closeSilently(Closeable closeable) {
		if (closeable != null) {
			try {
				// Any Throwable from close, including Errors, is swallowed, so this call does not
				// throw because of the close.
				closeable.close();
			} catch (Throwable t) {
				// quiet
			}
		}
	}

    public static String convertInterestOpsName(int interestOps) {
        StringBuilder sb = new StringBuilder();

        // Only the READ and WRITE bits are named, so OP_ACCEPT or OP_CONNECT alone yields "NONE".
        // Example: OP_READ | OP_WRITE gives "READ & WRITE".
        if ((interestOps & SelectionKey.OP_READ) > 0) {
            sb.append("READ");
        }
        if ((interestOps & SelectionKey.OP_WRITE) > 0) {
            if (sb.length() > 0)
                sb.append(" & WRITE");
            else
                sb.append("WRITE");
        }

        if (sb.length() == 0) {
            sb.append("NONE");
        }

        return sb.toString();
    }

	public static void writeShort(byte[] buf, int off, int v) {
        writeShort(buf, off, v, false);
    }

	public static void writeShort(byte[] buf, int off, int v, boolean isLittleEndian) {
        if (isLittleEndian) {
            buf[off  ] = (byte) ((v >> 0) & 0xFF);
            buf[off+1] = (byte) ((v >> 8) & 0xFF);
        } else {
            // In big-endian order the high byte goes first, so 0x1234 is stored as 0x12 then 0x34.
            buf[off  ] = (byte) ((v >> 8) & 0xFF);
            buf[off+1] = (byte) ((v >> 0) & 0xFF);
        }
    }

    public static void writeInt(byte[] buf, int off, int v) {
        writeInt(buf, off, v, false);
    }

    public static void writeInt(byte[] buf, int off, int v, boolean isLittleEndian) {
        if (isLittleEndian) {
            buf[off + 3] = (byte) ((v >> 24) & 0xFF);
            buf[off + 2] = (byte) ((v >> 16) & 0xFF);
            buf[off + 1] = (byte) ((v >> 8) & 0xFF);
            buf[off] = (byte) ((v >> 0) & 0xFF);
        } else {
            buf[off] = (byte) ((v >> 24) & 0xFF);
            buf[off + 1] = (byte) ((v >> 16) & 0xFF);
            buf[off + 2] = (byte) ((v >> 8) & 0xFF);
            buf[off + 3] = (byte) ((v >> 0) & 0xFF);
        }
    }

    public static void writeLong(byte[] buf, int off, long v) {
        // This write is always big-endian, with buf[off] receiving the highest 8 bits.
        buf[off+7] = (byte) (v & 0xFF);
        buf[off+6] = (byte) ((v >>> 8) & 0xFF);
        buf[off+5] = (byte) ((v >>> 16) & 0xFF);
        buf[off+4] = (byte) ((v >>> 24) & 0xFF);
        buf[off+3] = (byte) ((v >>> 32) & 0xFF);
        buf[off+2] = (byte) ((v >>> 40) & 0xFF);
        buf[off+1] = (byte) ((v >>> 48) & 0xFF);
        buf[off] =   (byte) ((v >>> 56) & 0xFF);
    }

    public static short readShort(byte[] buf, int off) {
        int ch1 = buf[off] & 0xFF;
        int ch2 = buf[off + 1] & 0xFF;

        // The short cast sign-extends, so bytes 0xFF 0xFE give -2, while readUShort gives 65534
        // for the same bytes.
        return (short)((ch1 << 8) | ch2);
    }

    public static int readUShort(byte[] buf, int off) {
        int ch1 = buf[off] & 0xFF;
        int ch2 = buf[off + 1] & 0xFF;

        return (ch1 << 8) + ch2;
    }

    public static char readChar(byte[] buf, int off) {
        int ch1 = buf[off] & 0xFF;
        int ch2 = buf[off + 1] & 0xFF;

        return (char)((ch1 << 8) + ch2);
    }

    public static int readInt(byte[] buf, int off) {
        // Masking each byte with 0xFF keeps its sign bits from spreading into the higher bytes
        // when it is widened to int.
        return (buf[off] & 0xFF) << 24 | (buf[off + 1] & 0xFF) << 16 | (buf[off + 2] & 0xFF) << 8 | buf[off + 3] & 0xFF;
    }

    public static long readLong(byte[] buf, int off) {
        // Masking with 0xFFL widens each byte to long before the shift; an int shift by 32 or more
        // would wrap the shift count.
        return   ((buf[off]   & 0xFFL) << 56)
                | ((buf[off+1] & 0xFFL) << 48)
                | ((buf[off+2] & 0xFFL) << 40)
                | ((buf[off+3] & 0xFFL) << 32)
                | ((buf[off+4] & 0xFFL) << 24)
                | ((buf[off+5] & 0xFFL) << 16)
                | ((buf[off+6] & 0xFFL) << 8)
                | ((buf[off+7] & 0xFFL));
    }

    public static int readFully(InputStream in, byte[] bytes) throws IOException {
        return readFully(in, bytes, 0, bytes.length);
    }

    public static int readFully(InputStream in, byte[] bytes, int offset, int size) throws IOException {
        final int savedOffset = offset;
        int left = size;
        while (true) {
            // After a short read, offset advances and the loop asks for the rest; -1 at end of
            // stream ends the loop.
            int nRead = in.read(bytes, offset, left);
            if (nRead >= 0) {
                offset += nRead;
                if ((left -= nRead) > 0)
                    continue;
            }
            break;
        }

        // The count is less than size when the stream ends early, so callers need to compare it
        // with the size they asked for.
        return offset - savedOffset;
    }

    public static String getIPAddrString(byte[] ipaddr) {
        try {
            // getByAddress throws UnknownHostException when the array length is neither 4 nor 16;
            // here it is rethrown unchecked.
            return InetAddress.getByAddress(ipaddr).getHostAddress();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }
}
