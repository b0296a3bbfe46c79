/*
 * Reads and writes packet bodies for the stand-in server in the client's field encodings: i32
 * little-endian ints, u8 bytes, U16[n] zero-padded UTF-16LE texts, A[n] zero-padded ASCII texts,
 * and U16v texts whose byte length goes before them.
 */
package standin;

import com.selvitec.toktoktok.packet.TelepathyPacketUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Body {
	private final byte[] data;
	private int at;
	private final ByteArrayOutputStream out;

	/** A body to read. */
	public Body(byte[] data) {
		this.data = data;
		this.out = null;
	}

	/** A body to write. */
	public Body() {
		this.data = null;
		this.out = new ByteArrayOutputStream();
	}

	private byte[] take(int n) {
		byte[] b = Arrays.copyOfRange(data, at, at + n);
		at += n;
		return b;
	}

	public int i32() {
		return TelepathyPacketUtil.byteToInt(take(4));
	}

	public int u8() {
		return take(1)[0];
	}

	public String u16(int n) {
		return TelepathyPacketUtil.byteToString(take(n));
	}

	public String ascii(int n) {
		return new String(take(n), StandardCharsets.ISO_8859_1).replace("\0", "").trim();
	}

	/** A U16 text whose byte length is the i32 before it. */
	public String u16v() {
		return u16(i32());
	}

	public boolean more() {
		return at < data.length;
	}

	public Body i32(int v) {
		out.write(TelepathyPacketUtil.intToByte(v, new byte[4]), 0, 4);
		return this;
	}

	public Body u8(int v) {
		out.write(v);
		return this;
	}

	public Body u16(String s, int n) {
		out.write(TelepathyPacketUtil.stringToByte(s, new byte[n]), 0, n);
		return this;
	}

	public Body ascii(String s, int n) {
		out.write(Arrays.copyOf(s.getBytes(StandardCharsets.ISO_8859_1), n), 0, n);
		return this;
	}

	/** The text with a terminating NUL, its byte length first, as the client writes it. */
	public Body u16v(String s) {
		byte[] b = (s + "\0").getBytes(StandardCharsets.UTF_16LE);
		i32(b.length);
		out.write(b, 0, b.length);
		return this;
	}

	public Body bytes(byte[] b) {
		out.write(b, 0, b.length);
		return this;
	}

	public byte[] bytes() {
		return out.toByteArray();
	}
}
