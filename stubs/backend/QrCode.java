// Backend replacement for the app's server (in-memory, local): the QR code that articleOrCode hands
// out for an activity's link, written as a PNG. A plain QR encoder: byte mode, error correction
// level L, the smallest of versions 1 to 5 that holds the text (up to 106 bytes), mask 0.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class QrCode {

	/** Data codewords of versions 1 to 5 at level L; each is a single block. */
	private static final int[] DATA_CODEWORDS = { 0, 19, 34, 55, 80, 108 };
	/** Error correction codewords of versions 1 to 5 at level L. */
	private static final int[] EC_CODEWORDS = { 0, 7, 10, 15, 20, 26 };

	private final int size;
	private final boolean[][] modules;
	private final boolean[][] isFunction;

	private QrCode(int version, byte[] codewords) {
		size = 17 + 4 * version;
		modules = new boolean[size][size];
		isFunction = new boolean[size][size];
		for (int i = 0; i < size; i++) {
			setFunction(6, i, i % 2 == 0);
			setFunction(i, 6, i % 2 == 0);
		}
		finder(3, 3);
		finder(size - 4, 3);
		finder(3, size - 4);
		if (version > 1) {
			alignment(4 * version + 10, 4 * version + 10);
		}
		formatBits();
		placeCodewords(codewords);
	}

	/** A PNG of the QR code of text: black modules on white, scale pixels each, 4 modules of margin. */
	static byte[] png(String text, int scale) {
		return encode(text.getBytes(StandardCharsets.UTF_8)).toPng(scale);
	}

	static QrCode encode(byte[] data) {
		int version = 1;
		while (version <= 5 && DATA_CODEWORDS[version] * 8 < 12 + data.length * 8) {
			version++;
		}
		if (version > 5) {
			throw new IllegalArgumentException("text too long for a QR code of version 5: " + data.length + " bytes");
		}
		int capacity = DATA_CODEWORDS[version];
		byte[] codewords = new byte[capacity + EC_CODEWORDS[version]];
		BitWriter bits = new BitWriter(codewords);
		bits.write(0x4, 4);
		bits.write(data.length, 8);
		for (byte b : data) {
			bits.write(b & 0xFF, 8);
		}
		bits.write(0, Math.min(4, capacity * 8 - bits.length));
		bits.write(0, (8 - bits.length % 8) % 8);
		for (int pad = 0xEC; bits.length < capacity * 8; pad ^= 0xEC ^ 0x11) {
			bits.write(pad, 8);
		}
		byte[] ec = reedSolomonRemainder(codewords, capacity, EC_CODEWORDS[version]);
		System.arraycopy(ec, 0, codewords, capacity, ec.length);
		return new QrCode(version, codewords);
	}

	boolean isDark(int x, int y) {
		return modules[y][x];
	}

	int size() {
		return size;
	}

	private void setFunction(int x, int y, boolean dark) {
		modules[y][x] = dark;
		isFunction[y][x] = true;
	}

	private void finder(int cx, int cy) {
		for (int dy = -4; dy <= 4; dy++) {
			for (int dx = -4; dx <= 4; dx++) {
				int x = cx + dx;
				int y = cy + dy;
				if (x >= 0 && x < size && y >= 0 && y < size) {
					int dist = Math.max(Math.abs(dx), Math.abs(dy));
					setFunction(x, y, dist != 2 && dist != 4);
				}
			}
		}
	}

	private void alignment(int cx, int cy) {
		for (int dy = -2; dy <= 2; dy++) {
			for (int dx = -2; dx <= 2; dx++) {
				setFunction(cx + dx, cy + dy, Math.max(Math.abs(dx), Math.abs(dy)) != 1);
			}
		}
	}

	/** Level L (01) with mask 0, BCH-protected and masked as the standard says, in both copies. */
	private void formatBits() {
		int data = 1 << 3;
		int rem = data;
		for (int i = 0; i < 10; i++) {
			rem = (rem << 1) ^ ((rem >>> 9) * 0x537);
		}
		int bits = (data << 10 | rem) ^ 0x5412;
		for (int i = 0; i <= 5; i++) {
			setFunction(8, i, bit(bits, i));
		}
		setFunction(8, 7, bit(bits, 6));
		setFunction(8, 8, bit(bits, 7));
		setFunction(7, 8, bit(bits, 8));
		for (int i = 9; i < 15; i++) {
			setFunction(14 - i, 8, bit(bits, i));
		}
		for (int i = 0; i < 8; i++) {
			setFunction(size - 1 - i, 8, bit(bits, i));
		}
		for (int i = 8; i < 15; i++) {
			setFunction(8, size - 15 + i, bit(bits, i));
		}
		setFunction(8, size - 8, true);
	}

	/** The zigzag of two-module columns from the bottom right, skipping function modules; mask 0 applied. */
	private void placeCodewords(byte[] codewords) {
		int i = 0;
		for (int right = size - 1; right >= 1; right -= 2) {
			if (right == 6) {
				right = 5;
			}
			boolean upward = ((right + 1) & 2) == 0;
			for (int vert = 0; vert < size; vert++) {
				int y = upward ? size - 1 - vert : vert;
				for (int j = 0; j < 2; j++) {
					int x = right - j;
					if (isFunction[y][x]) {
						continue;
					}
					boolean dark = i < codewords.length * 8 && bit(codewords[i >>> 3], 7 - (i & 7));
					i++;
					modules[y][x] = dark ^ ((x + y) % 2 == 0);
				}
			}
		}
	}

	private static boolean bit(int value, int i) {
		return ((value >>> i) & 1) != 0;
	}

	private static byte[] reedSolomonRemainder(byte[] codewords, int dataLength, int degree) {
		byte[] divisor = new byte[degree];
		divisor[degree - 1] = 1;
		int root = 1;
		for (int i = 0; i < degree; i++) {
			for (int j = 0; j < degree; j++) {
				divisor[j] = (byte) multiply(divisor[j] & 0xFF, root);
				if (j + 1 < degree) {
					divisor[j] ^= divisor[j + 1];
				}
			}
			root = multiply(root, 0x02);
		}
		byte[] result = new byte[degree];
		for (int n = 0; n < dataLength; n++) {
			int factor = (codewords[n] ^ result[0]) & 0xFF;
			System.arraycopy(result, 1, result, 0, degree - 1);
			result[degree - 1] = 0;
			for (int i = 0; i < degree; i++) {
				result[i] ^= (byte) multiply(divisor[i] & 0xFF, factor);
			}
		}
		return result;
	}

	/** Product in GF(2^8) modulo x^8 + x^4 + x^3 + x^2 + 1. */
	private static int multiply(int x, int y) {
		int z = 0;
		for (int i = 7; i >= 0; i--) {
			z = (z << 1) ^ ((z >>> 7) * 0x11D);
			z ^= ((y >>> i) & 1) * x;
		}
		return z;
	}

	private byte[] toPng(int scale) {
		int width = (size + 8) * scale;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int py = 0; py < width; py++) {
			raw.write(0);
			for (int px = 0; px < width; px++) {
				int x = px / scale - 4;
				int y = py / scale - 4;
				boolean dark = x >= 0 && x < size && y >= 0 && y < size && modules[y][x];
				raw.write(dark ? 0 : 255);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			compressed.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
		byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, width);
		header[8] = 8;
		header[9] = 0;
		chunk(png, "IHDR", header);
		chunk(png, "IDAT", compressed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] length = new byte[4];
		putInt(length, 0, data.length);
		out.write(length, 0, 4);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		byte[] crcBytes = new byte[4];
		putInt(crcBytes, 0, (int) crc.getValue());
		out.write(crcBytes, 0, 4);
	}

	private static void putInt(byte[] b, int at, int value) {
		b[at] = (byte) (value >>> 24);
		b[at + 1] = (byte) (value >>> 16);
		b[at + 2] = (byte) (value >>> 8);
		b[at + 3] = (byte) value;
	}

	/** Writes bits, most significant first, into a byte array. */
	private static final class BitWriter {
		private final byte[] target;
		int length;

		BitWriter(byte[] target) {
			this.target = target;
		}

		void write(int value, int count) {
			for (int i = count - 1; i >= 0; i--) {
				if (((value >>> i) & 1) != 0) {
					target[length >>> 3] |= (byte) (0x80 >>> (length & 7));
				}
				length++;
			}
		}
	}
}
