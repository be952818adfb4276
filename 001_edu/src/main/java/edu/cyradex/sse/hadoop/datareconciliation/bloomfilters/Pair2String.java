package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters;

import java.math.BigInteger;

/**
 * Transfers a Key&Value pair into a string before inserting or querying the
 * sketch.
 */
public class Pair2String {
	public static String pair2str(long key, long value) {
		return Long.toString(key) + "," + Long.toString(value);
	}

	/**
	 * A comma, which a key's decimal text never holds, separates key from value: key 1 with "23"
	 * gives "1,23" and key 12 with "3" gives "12,3".
	 */
	public static String pair2str(long key, byte[] value) {
		return Long.toString(key) + "," + new String(value);
	}

	public static String pair2str(long key, BigInteger value) {
		return Long.toString(key) + "," + value.toString();
	}

	public static String pair2str(long key, String value) {
		return Long.toString(key) + "," + value;
	}
}
