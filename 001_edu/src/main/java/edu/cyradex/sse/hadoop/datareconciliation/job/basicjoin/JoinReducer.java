/*
 * Classifies each join key from its tagged values. A lone value goes to the left output if it
 * starts with "l" and to the right output otherwise. Two values go to the middle output only when
 * their second fields differ, and any values beyond the second are ignored.
 */
package edu.cyradex.sse.hadoop.datareconciliation.job.basicjoin;

import java.io.IOException;
import java.util.Iterator;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.NullWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.output.MultipleOutputs;

public class JoinReducer extends Reducer<LongWritable, Text, NullWritable, Text> {
	
	private MultipleOutputs mos;
	
	@Override
	protected void setup(Context context) throws IOException,
			InterruptedException {
		mos = new MultipleOutputs(context);
	}

	@Override
	public void reduce(LongWritable key, Iterable<Text> list, Context context)
			throws IOException, InterruptedException {
		Iterator<Text> it = list.iterator();

		//the first element in the list
		String first = it.next().toString();
		// The character class splits on tab, pipe or comma, so "l\tabc" gives [l, abc]; each value
		// needs at least one delimiter.
		String[] splits = first.split("[\t|,]");
		if(it.hasNext()){
			String second = it.next().toString();
			String[] secondsplits = second.split("[\t|,]");
			String str1 = splits[1];
			String str2 = secondsplits[1];
			// "outputm" is the same name to register in JoinDriver
			if (!str1.equals(str2))
				mos.write("outputm", key, splits[1], "middle/outputm");
		}else{
			if (first.startsWith("l"))
				mos.write("outputl", key, splits[1], "left/outputl");
			else
				mos.write("outputr", key, splits[1], "right/outputr");
		}
	}
	
	@Override
	protected void cleanup(Context context) throws IOException,
			InterruptedException {
		// Closing MultipleOutputs flushes and closes the named output files.
		mos.close();
		super.cleanup(context);
	}
}
