/*
 * Reconciles two record sets with a pair of plain Bloom filters. create puts the digests of 'H'
 * records into the first filter and those of 'T' records into the second, and reconciliate then
 * checks each record against the other side's filter. initialize with an array must run first,
 * since every other method dereferences bfs.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.bfopr;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.BloomFilterBaseWritable;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.constants.BytesWritable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.hadoop.io.Text;

public class BFOpr extends BloomFilterOperator {
	BloomFilterBaseWritable[] bfs = null;

	@Override
	public void clear() {
		for (int i = 0; i < bfs.length; i++) {
			bfs[i].clear();
		}
	}

	@Override
	public Iterable<Text> create(Iterable<Text> values) throws Exception {
		if (bfs.length > 2) {
			throw new Exception("too more bfs created");
		}

		List<Text> list = new ArrayList<Text>();
		for (Text val : values) {
			String record = val.toString();
			// The class [\t|,] splits on a tab, a vertical bar or a comma; field 0 holds the tag,
			// field 1 the numeric key and field 2 the digest text.
			String[] splits = record.split("[\t|,]");
			char tag = splits[0].charAt(0);
			long recordkey = Long.parseLong(splits[1]);
			BytesWritable MD5 = new BytesWritable(splits[2]);

			if (tag == 'H') {
				 bfs[0].insert(new String(MD5.getBytes()));
			} else if (tag == 'T') {
				bfs[1].insert(new String(MD5.getBytes()));
			} else
				throw new InterruptedException("invalid tag of BF");
			// Each Text is copied into the list, so the records can be walked again after this
			// pass.
			list.add(new Text(val));
		}

		return list;
	}

	@Override
	public Map[] reconciliate(Iterable<Text> values) throws Exception {
		// maps[1] collects H records whose digest is missing from the T filter, and maps[0]
		// collects T records missing from the H filter. A later record with the same key replaces
		// the earlier entry.
		Map[] maps = new HashMap[2];
		maps[0] = new HashMap<Long, byte[]>();
		maps[1] = new HashMap<Long, byte[]>();
		
		if (bfs.length > 2) {
			throw new Exception("too more bfs created");
		}
		
		for (Text val : values) {
			String record = val.toString();
			String[] splits = record.split("[\t|,]");
			char tag = splits[0].charAt(0); // H/T
			long recordkey = Long.parseLong(splits[1]);
			BytesWritable MD5 = new BytesWritable(splits[2]);

			if (tag == 'H') {
				// if moved out
				if (!bfs[1].exists(new String(MD5.getBytes()))) {
					maps[1].put(recordkey, MD5.getBytes());
				}
			} else if (tag == 'T') {
				// if moved in
				if (!bfs[0].exists(new String(MD5.getBytes()))) {
					maps[0].put(recordkey, MD5.getBytes());
				}
			} else
				throw new InterruptedException("invalid tag of BF");
		}

		return maps;
	}

	@Override
	public void initialize(BloomFilterBaseWritable[] bfs) throws Exception {
		if (bfs.length > 2) {
			throw new Exception("Too Much Filters: at BFOpr initialize");
		} else {
			this.bfs = bfs;
		}
	}

	@Override
	public long exMemory() {
		// Doubles the first filter's usage, counting the second filter as the same size.
		return bfs[0].memUsage() << 1;
	}

	@Override
	public void initialize(BloomFilterBaseWritable bf) {
	}
}
