/*
 * Zlib compression and big-endian byte helpers. compress and decompress wrap Deflater and Inflater
 * and collect output in 1 KB chunks. The write helpers return a byte count, so callers can advance
 * an offset.
 */
package sdk.pipeline;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Zlib compression and big-endian byte helpers. The write and copy helpers return the
 * number of bytes written.
 */
public class Base64Util {

	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// deflate fills at most one 1 KB buffer per pass. The loop repeats until the whole
		// finished input has been flushed.
		while (!deflater.finished()) {
			out.write(buf, 0, deflater.deflate(buf));
		}
		deflater.end();
		return out.toByteArray();
	}

	public static byte[] decompress(byte[] data) {
		Inflater inflater = new Inflater();
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buf);
				// Stops when the input is truncated or needs a preset dictionary. Whatever was
				// inflated so far is returned.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buf, 0, n);
			}
		} catch (DataFormatException e) {
			// Input that is not valid zlib comes back unchanged, so callers cannot tell it from
			// decompressed output.
			return data;
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}

	/**
	 * Writes the int high byte first. For example, 0x01020304 puts 01 02 03 04 at off to off+3.
	 * dst needs 4 free bytes from off.
	 */
	public static int writeInt(int value, byte[] dst, int off) {
		dst[off] = (byte) (value >>> 24);
		dst[off + 1] = (byte) (value >>> 16);
		dst[off + 2] = (byte) (value >>> 8);
		dst[off + 3] = (byte) value;
		return 4;
	}

	public static int writeShort(int value, byte[] dst, int off) {
		dst[off] = (byte) (value >>> 8);
		dst[off + 1] = (byte) value;
		return 2;
	}

	public static int writeByte(int value, byte[] dst, int off) {
		dst[off] = (byte) value;
		return 1;
	}

	public static int copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
		System.arraycopy(src, srcOff, dst, dstOff, len);
		return len;
	}

	public static int readInt(byte[] src, int off) {
		// Masking each byte with 0xFF stops sign extension. For example, FF 00 00 01 gives
		// 0xFF000001, which is -16777215.
		return ((src[off] & 0xFF) << 24) | ((src[off + 1] & 0xFF) << 16) | ((src[off + 2] & 0xFF) << 8)
				| (src[off + 3] & 0xFF);
	}

	public static int readShort(byte[] src, int off) {
		// The result is always 0 to 65535. For example, FF FF gives 65535.
		return ((src[off] & 0xFF) << 8) | (src[off + 1] & 0xFF);
	}
}
