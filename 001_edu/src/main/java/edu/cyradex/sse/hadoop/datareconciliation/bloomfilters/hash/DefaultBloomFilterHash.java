/*
 * Produces two hashes per record, bernstein then BKDRHash, and reports a count of 2 to match.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash;

public class DefaultBloomFilterHash extends HashBaseWritable {

	@Override
	public int[] getHashes(String record) {
		int a = HashAlgorithms.bernstein(record);
		int b = HashAlgorithms.BKDRHash(record);
		return new int[]{a, b};
	}

	@Override
	public int getHashCount() {
		return 2;
	}
	
}
