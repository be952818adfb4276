/*
 * Integer string hashes for the filters: each folds the characters into an int that is allowed to
 * overflow, then clears the sign bit. bernstein and DJBHash share one times-33 loop and differ
 * only in their seed.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash;

/**
 * String hashes used by the filters. Every result has its sign bit masked off, because the filters
 * take hash % cells as an index.
 */
public class HashAlgorithms {

	public static int APHash(String str) {
		int hash = 0xAAAAAAAA;
		for (int i = 0; i < str.length(); i++) {
			if ((i & 1) == 0)
				hash ^= (hash << 7) ^ str.charAt(i) * (hash >>> 3);
			else
				hash ^= ~((hash << 11) + (str.charAt(i) ^ (hash >>> 5)));
		}
		return hash & 0x7FFFFFFF;
	}

	public static int bernstein(String str) {
		return times33(0, str);
	}

	public static int BKDRHash(String str) {
		int hash = 0;
		for (int i = 0; i < str.length(); i++)
			hash = hash * 131 + str.charAt(i);
		return hash & 0x7FFFFFFF;
	}

	public static int DJBHash(String str) {
		return times33(5381, str);
	}

	private static int times33(int hash, String str) {
		for (int i = 0; i < str.length(); i++)
			hash = (hash << 5) + hash + str.charAt(i);
		return hash & 0x7FFFFFFF;
	}
}
