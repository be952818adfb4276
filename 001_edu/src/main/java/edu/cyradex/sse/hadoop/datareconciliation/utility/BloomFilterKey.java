package edu.cyradex.sse.hadoop.datareconciliation.utility;

//the key of sharded hashfile and bloom filter
public class BloomFilterKey {
	public static long getKeyFromRecord(long recordKey, int numFilters) {
		// Integer division, e.g. recordKey 25 with numFilters 4 gives 6.
		return recordKey / numFilters;
	}
}
