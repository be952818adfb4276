package edu.cyradex.sse.hadoop.datareconciliation.job.basicjoin;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Partitioner;

public class JoinPartitioner extends Partitioner<LongWritable, Text> {
	
	@Override
	public int getPartition(LongWritable key, Text value, int numPartitions) {
		long pk = key.get();
		// The remainder is taken of the long before the cast, as in IBFPartitioner, and floored so
		// that a negative key still gets a partition in 0..numPartitions-1.
		return (int) Math.floorMod(pk, numPartitions);
	}

}
