/*
 * Reconciles through a single inverted Bloom filter. create inserts the key and digest of each 'H'
 * record and deletes those of each 'T' record. reconciliate then returns the filter's own
 * reconciliate result without reading any records again.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.bfopr;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.BloomFilterBaseWritable;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.constants.BytesWritable;

import java.util.Map;

import org.apache.hadoop.io.Text;

public class IBFOpr extends BloomFilterOperator {
	private BloomFilterBaseWritable ibf;

	@Override
	public Iterable<Text> create(Iterable<Text> values) throws InterruptedException {
		for (Text val : values) {
			String record = val.toString();
			String[] splits = record.split("[\t|,]");
			char tag = splits[0].charAt(0);
			long recordkey = Long.parseLong(splits[1]);
			BytesWritable MD5 = new BytesWritable(splits[2]);
			if (tag == 'H') {
				ibf.insert(recordkey, MD5.getBytes());
			} else if (tag == 'T') {
				ibf.delete(recordkey, MD5.getBytes());
			} else
				throw new InterruptedException("invalid tag of IBF");
		}

		// Returns the iterable it walked, not copies of its records.
		return values;
	}

	@Override
	public Map[] reconciliate(Iterable<Text> record) throws Exception {
		// The argument is ignored; the differences come only from what create left in the filter.
		return ibf.reconciliate();
	}

	@Override
	public void clear() {
		ibf.clear();
	}

	@Override
	public void initialize(BloomFilterBaseWritable bf) {
		ibf = bf;
	}

	@Override
	public void initialize(BloomFilterBaseWritable[] bfs) throws Exception {
		// Arrays of zero or one filter pass this check, but only the first element is used, so an
		// empty array fails when bfs[0] is read.
		if (bfs.length > 1) {
			throw new Exception("Too Much Filters: at IBFOpr initialize");
		} else {
			ibf = bfs[0];
		}
	}

	@Override
	public long exMemory() {
		return ibf.memUsage();
	}
}
