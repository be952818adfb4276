/*
 * Maps each delimited line to its numeric primary key and a tagged MD5 of the line's fields. setup
 * loads the generator named by the "MD5-types" setting, which map needs before it runs. Subclasses
 * change only getTag, so both sides digest their records the same way.
 */
package edu.cyradex.sse.hadoop.datareconciliation.job.basicjoin;

import edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.HashGener;
import edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.interfaces.IHashGener;

import java.io.IOException;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

/**
 * Reads the db folder: emits the primary key with "tag,digest", where the digest is the MD5 of all
 * the fields joined with no separator.
 */
public class DBFileMapper extends Mapper<LongWritable, Text, LongWritable, Text> {
	private IHashGener<String> md5;

	@Override
	protected void setup(Context context) throws IOException, InterruptedException {
		try {
			md5 = HashGener.getInstance(context.getConfiguration().get("MD5-types"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void map(LongWritable offset, Text value, Context context) throws IOException,
			InterruptedException {
		// The fields are split on tab, '|' or ','; the first is the primary key.
		String[] splits = value.toString().split("[\t|,]");
		// A key that is not a number makes parseLong throw, which fails the task; "2|bob|20" gives
		// key 2 and the digest of "2bob20".
		context.write(new LongWritable(Long.parseLong(splits[0])), new Text(getTag() + "," + digest(splits)));
	}

	/**
	 * The MD5 of all the fields joined with no separator.
	 */
	protected String digest(String[] fields) {
		// The key field is part of the digest, so "1,alice,10" hashes "1alice10".
		md5.setSource(String.join("", fields));
		return md5.getHashValue();
	}

	/**
	 * JoinReducer sends a lone record whose value starts with "l" to the left output.
	 */
	protected String getTag() {
		return "l";
	}
}
