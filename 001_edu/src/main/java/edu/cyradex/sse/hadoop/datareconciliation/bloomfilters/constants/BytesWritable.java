package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.constants;

/**
 * A digest as bytes: built from its hex text (as the mappers carry it) or from the bytes, and
 * printed back as the same lower-case hex text.
 */
public class BytesWritable {
	private byte[] bytes;

	public BytesWritable(String hex) {
		bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
	}

	public BytesWritable(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public String toString() {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}
}
