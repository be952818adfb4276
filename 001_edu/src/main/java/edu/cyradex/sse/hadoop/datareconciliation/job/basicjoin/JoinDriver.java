/*
 * Configures and runs a reduce-side join of two text folders: records under the first folder go to
 * DBFileMapper and those under the second to HFileMapper, and both emit LongWritable keys with
 * Text values. JoinPartitioner spreads the keys over as many reducers as the partition count, and
 * JoinReducer writes through three named outputs. The arguments are the two input folders, the
 * output folder, the simple class name of the MD5 algorithm and the partition count.
 */
package edu.cyradex.sse.hadoop.datareconciliation.job.basicjoin;

import java.net.URI;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.conf.Configured;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Job;
import org.apache.hadoop.mapreduce.lib.input.MultipleInputs;
import org.apache.hadoop.mapreduce.lib.input.TextInputFormat;
import org.apache.hadoop.mapreduce.lib.output.FileOutputFormat;
import org.apache.hadoop.mapreduce.lib.output.MultipleOutputs;
import org.apache.hadoop.mapreduce.lib.output.TextOutputFormat;
import org.apache.hadoop.util.Tool;
import org.apache.hadoop.util.ToolRunner;

public class JoinDriver extends Configured implements Tool {

	public static void main(String[] args) throws Exception {
		int exitCode = ToolRunner.run(new JoinDriver(), args);
		System.exit(exitCode);
	}

	@Override
	public int run(String[] args) throws Exception {
		String MD5PackageName = "edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.algorithms";
		String dbFileFolders = args[0];
		String hFileFolders = args[1];
		String outputFolder = args[2];
		String MD5Type = args[3];
		int numPartitions = Integer.parseInt(args[4]);

		/* delete output folder if exist */
		Configuration conf = this.getConf();
		FileSystem fs = FileSystem.get(URI.create(outputFolder), conf);
		// FileOutputFormat refuses an existing output directory, so it is deleted recursively
		// first.
		if (fs.exists(new Path(outputFolder))) {
			fs.delete(new Path(outputFolder), true);
		}
		
		// Settings go into conf before the Job is built, because the Job copies the configuration.
		conf.setInt("number-of-reducers", numPartitions);
		// `MD5-types` is the type of MD5 algorithms	
		conf.set("MD5-types", MD5PackageName + "." + MD5Type);

		Job job = new Job(conf, "BasicJoin");
		job.setJarByClass(this.getClass());
	
		MultipleInputs.addInputPath(job, new Path(dbFileFolders),
				TextInputFormat.class, DBFileMapper.class);
		MultipleInputs.addInputPath(job, new Path(hFileFolders),
				TextInputFormat.class, HFileMapper.class);

		FileOutputFormat.setOutputPath(job, new Path(outputFolder));

		job.setMapOutputKeyClass(LongWritable.class);
		job.setMapOutputValueClass(Text.class);

		job.setPartitionerClass(JoinPartitioner.class);

		// The reducer count equals the partition count that JoinPartitioner receives, so every
		// partition it returns has a reducer.
		job.setNumReduceTasks(numPartitions);

		job.setReducerClass(JoinReducer.class);

		// These names must match the names JoinReducer passes to mos.write.
		MultipleOutputs.addNamedOutput(job, "outputl", TextOutputFormat.class,
				LongWritable.class, Text.class);
		MultipleOutputs.addNamedOutput(job, "outputr", TextOutputFormat.class,
				LongWritable.class, Text.class);
		MultipleOutputs.addNamedOutput(job, "outputm", TextOutputFormat.class,
				LongWritable.class, Text.class);
		// A failed job makes the program exit with 1.
		return job.waitForCompletion(true) ? 0 : 1;
	}

}
