package edu.cyradex.sse.hadoop.datareconciliation.ibf;

import edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.HashGener;
import edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.interfaces.IHashGener;
import edu.cyradex.sse.hadoop.datareconciliation.utility.BloomFilterKey;

import java.io.IOException;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

/**
 * Reads the db folder: emits "T,primary key,digest" under the key of the filter that holds the
 * record, where the digest is the MD5 of all the fields joined with no separator.
 */
public class TMapper extends Mapper<LongWritable, Text, LongWritable, Text> {
	private IHashGener<String> md5;
	private int nRecords;

	@Override
	protected void setup(Context context) throws IOException, InterruptedException {
		try {
			md5 = HashGener.getInstance(context.getConfiguration().get("MD5-types"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The same default as IBFReducer, so each filter holds the records it is sized for.
		nRecords = context.getConfiguration().getInt("filter-nRecords", 100);
	}

	@Override
	protected void map(LongWritable offset, Text value, Context context) throws IOException,
			InterruptedException {
		// The fields are split on tab, '|' or ','; the first is the primary key.
		String[] splits = value.toString().split("[\t|,]");
		long pk = Long.parseLong(splits[0]);
		String record = "";
		for (String field : splits)
			record += field;
		md5.setSource(record);
		context.write(new LongWritable(BloomFilterKey.getKeyFromRecord(pk, nRecords)), new Text(
				getTag() + "," + pk + "," + md5.getHashValue()));
	}

	/**
	 * BFOpr and IBFOpr read 'T' as the db side and 'H' as the h side.
	 */
	protected String getTag() {
		return "T";
	}
}
