package edu.cyradex.sse.hadoop.datareconciliation.ibf;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Partitioner;

public class IBFPartitioner extends Partitioner<LongWritable, Text> {

	@Override
	public int getPartition(LongWritable key, Text arg1, int arg2) {
		// For example, key 7 with 3 reducers goes to partition 1.
		return (int) (key.get() % arg2);
	}

}
