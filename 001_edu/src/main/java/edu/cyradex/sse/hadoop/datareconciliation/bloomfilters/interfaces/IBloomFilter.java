/*
 * Contract for a Bloom filter that can be cleared, initialized from one or several
 * BloomFilterBaseWritable instances, built from Text values, reconciled against Text values into
 * an array of maps, and asked for an exMemory figure.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.BloomFilterBaseWritable;

import java.util.Map;

import org.apache.hadoop.io.Text;

public interface IBloomFilter {
	
	public void clear();
	
	public Iterable<Text> create(Iterable<Text> values) throws Exception;
	
	public Map[] reconciliate(Iterable<Text> values) throws Exception;
	
	void initialize(BloomFilterBaseWritable bf);
	
	void initialize(BloomFilterBaseWritable[] bf) throws Exception;
	
	public long exMemory();
}
