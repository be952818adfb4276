/*
 * Wraps a digest's bytes and converts them to and from hex text with Hadoop's StringUtils.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.constants;

import org.apache.hadoop.util.StringUtils;

/**
 * A digest as bytes: built from its hex text (as the mappers carry it) or from the bytes, and
 * printed back as the same lower-case hex text.
 */
public class BytesWritable {
	private byte[] bytes;

	public BytesWritable(String hex) {
		bytes = StringUtils.hexStringToByte(hex);
	}

	public BytesWritable(byte[] bytes) {
		// The caller's array is kept, not copied, so getBytes hands back that same array.
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public String toString() {
		return StringUtils.byteToHexString(bytes);
	}
}
