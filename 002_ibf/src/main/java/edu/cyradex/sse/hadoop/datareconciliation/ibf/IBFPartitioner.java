package edu.cyradex.sse.hadoop.datareconciliation.ibf;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Partitioner;

public class IBFPartitioner extends Partitioner<LongWritable, Text> {

	@Override
	public int getPartition(LongWritable key, Text value, int numPartitions) {
		// For example, key 7 with 3 reducers goes to partition 1, and key -7 to partition 2.
		return (int) Math.floorMod(key.get(), numPartitions);
	}

}
