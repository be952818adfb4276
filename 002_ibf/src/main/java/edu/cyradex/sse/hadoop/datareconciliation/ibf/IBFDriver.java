/*
 * Configures and runs one MapReduce job that feeds two input folders through separate mappers,
 * routes the long-keyed map output to a chosen number of reducers, and collects reducer output in
 * three named outputs. The 13 positional arguments become Configuration entries that the reducer
 * reads in its setup. When the job succeeds, the driver reads counters that the reducers
 * incremented and passes them, with the test number and filter type, to two CSV files in the
 * output folder's parent.
 */
package edu.cyradex.sse.hadoop.datareconciliation.ibf;

import edu.cyradex.sse.hadoop.datareconciliation.utility.Write2TextFile;

import java.net.URI;
import java.util.Date;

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

public class IBFDriver extends Configured implements Tool {
	/**
	 * Each reducer task adds to this counter once, in setup, and Hadoop sums it over all tasks.
	 */
	enum ExMem {
		EX_MEM
	}

	/**
	 * Reducers add milliseconds to these counters for every key, so each total is a sum over all
	 * keys and tasks rather than a wall-clock time.
	 */
	enum Timing {
		CREATE_TIME, RECON_TIME, JOIN_TIME
	}

	public static void main(String[] args) throws Exception {
		int exitCode = ToolRunner.run(new IBFDriver(), args);
		System.exit(exitCode);
	}

	@Override
	public int run(String[] args) throws Exception {
		String packageName = "edu.cyradex.sse.hadoop.datareconciliation.bloomfilters";
		String MD5PackageName = "edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.algorithms";
		// Thirteen arguments are required in fixed positions, and any extra ones are ignored.
		if (args.length < 13)
			throw new Exception("Arguments not completed.");
		String dbFileFolders = args[0];
		String hFileFolders = args[1];
		String outputFolder = args[2].trim();
		String filterType = args[3].trim();
		String hashType = args[4].trim();
		int nRecords = Integer.parseInt(args[5].trim());
		double differenceRatio = Double.parseDouble(args[6].trim());

		float fpr = Float.parseFloat(args[7].trim());
		int valBits = Integer.parseInt(args[8].trim());
		String MD5Type = args[9].trim();
		int redundancy = Integer.parseInt(args[10].trim());

		int numPartitions = Integer.parseInt(args[11].trim());
		String testNo = args[12].trim();

		// Rounds up, so a ratio of 0.015 with 100 records gives 1.5, which becomes a difference of
		// 2.
		int difference = (int) Math.ceil(differenceRatio * nRecords);

		String jobName = "BloomFilterSolution," + filterType;
		Configuration conf = getConf();
		FileSystem fs;
		// The output folder is removed first because the job fails if its output path already
		// exists. The same file system is later used for the CSV files, which sit outside this
		// folder.
		fs = FileSystem.get(URI.create(outputFolder), conf);
		if (fs.exists(new Path(outputFolder)))
			fs.delete(new Path(outputFolder), true);

		// Simple names from the arguments become fully qualified class names, and the reducer
		// compares "filter-types" against a class name in this form.
		conf.set("MD5-types", MD5PackageName + "." + MD5Type);
		conf.set("filter-types", packageName + "." + filterType);
		conf.set("hash-types", packageName + ".hash." + hashType);

		// These keys must match the ones the reducer reads in setup. If a key is missing, the
		// reducer falls back to its own defaults.
		conf.setInt("filter-difference", difference);
		conf.setInt("filter-nRecords", nRecords);
		conf.setFloat("filter-fpr", fpr);
		conf.setInt("filter-valBits", valBits);

		// The job is built after every setting is in conf, because Job works on a copy of the
		// configuration.
		Job job = new Job(conf, jobName);

		job.setJarByClass(this.getClass());
		FileOutputFormat.setOutputPath(job, new Path(outputFolder));

		FileSystem dbfs;
		dbfs = FileSystem.get(URI.create(dbFileFolders), conf);
		// A folder that does not exist is skipped, so its mapper never runs.
		if (dbfs.exists(new Path(dbFileFolders)))
			MultipleInputs.addInputPath(job, new Path(dbFileFolders),
					TextInputFormat.class, TMapper.class);
		FileSystem hfs;
		hfs = FileSystem.get(URI.create(hFileFolders), conf);
		if (hfs.exists(new Path(hFileFolders)))
			MultipleInputs.addInputPath(job, new Path(hFileFolders),
					TextInputFormat.class, HMapper.class);
		job.setMapOutputKeyClass(LongWritable.class);
		job.setMapOutputValueClass(Text.class);

		job.setPartitionerClass(IBFPartitioner.class);
		// The number of reducers is also the modulus the partitioner uses to spread keys.
		job.setNumReduceTasks(numPartitions);
		job.setReducerClass(IBFReducer.class);
		// These three names must match the output names the reducer writes to.
		MultipleOutputs.addNamedOutput(job, "left", TextOutputFormat.class,
				LongWritable.class, Text.class);
		MultipleOutputs.addNamedOutput(job, "middle", TextOutputFormat.class,
				LongWritable.class, Text.class);
		MultipleOutputs.addNamedOutput(job, "right", TextOutputFormat.class,
				LongWritable.class, Text.class);

		// Waits for the job to end so that the counters read below are final. A failed job writes
		// no CSV rows and makes the program exit with 1.
		if (!job.waitForCompletion(true))
			return 1;

		// The counters are read only after waitForCompletion succeeds, so they hold the final
		// totals.
		long exMemory = job.getCounters().findCounter(ExMem.EX_MEM).getValue();
		// The CSV files go in the parent folder of the job output.
		Write2TextFile
				.write(fs, new Path(new Path(outputFolder).getParent(), "exMemory.csv"),
						new String[] { "TestNo", "ExtraMemory", "FilterType",
								"TIMESTAMP" }, new String[] { testNo,
								Long.toString(exMemory), filterType,
								(new Date()).toString() });

		long cTime = job.getCounters().findCounter(Timing.CREATE_TIME)
				.getValue();
		long rTime = job.getCounters().findCounter(Timing.RECON_TIME)
				.getValue();
		long jTime = job.getCounters().findCounter(Timing.JOIN_TIME)
				.getValue();
		Write2TextFile
				.write(fs, new Path(new Path(outputFolder).getParent(), "runTime.csv"),
						new String[] { "TestNo", "CreateTime", "ReconTime",
								"JoinTime", "FilterType", "TIMESTAMP" },
						new String[] { testNo, Long.toString(cTime),
								Long.toString(rTime), Long.toString(jTime),
								filterType, (new Date()).toString() });

		return 0;
	}

}
