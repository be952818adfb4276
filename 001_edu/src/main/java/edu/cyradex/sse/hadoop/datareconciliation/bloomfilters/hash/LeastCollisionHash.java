/*
 * Produces three hashes per record, APHash, bernstein and BKDRHash in that order, and reports a
 * count of 3 to match.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash;

public class LeastCollisionHash extends HashBaseWritable {

	@Override
	public int[] getHashes(String record) {
		int a = HashAlgorithms.APHash(record);
		int b = HashAlgorithms.bernstein(record);
		int c = HashAlgorithms.BKDRHash(record);
		return new int[]{a,b,c};
	}

	@Override
	public int getHashCount() {
		return 3;
	}
	
}
