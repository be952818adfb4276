/*
 * Contract for a source of integer hashes per record string, with a count of how many it gives.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces;

public interface IHashes {
	
	public int[] getHashes(String record);
	
	public int getHashCount();

}
