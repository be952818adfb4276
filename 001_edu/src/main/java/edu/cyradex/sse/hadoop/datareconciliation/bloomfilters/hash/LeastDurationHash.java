/*
 * Produces three hashes per record, DJBHash, BKDRHash and bernstein in that order, and reports a
 * count of 3 to match.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash;

public class LeastDurationHash extends HashBaseWritable {

	@Override
	public int[] getHashes(String record) {
		int a = HashAlgorithms.DJBHash(record);
		int b = HashAlgorithms.BKDRHash(record);
		int c = HashAlgorithms.bernstein(record);
		return new int[]{a, b, c};
	}

	@Override
	public int getHashCount() {
		return 3;
	}
	
}
