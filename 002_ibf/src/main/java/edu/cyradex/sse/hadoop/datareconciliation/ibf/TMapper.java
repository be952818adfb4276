/*
 * Routes each record to the filter that holds it. The output key comes from BloomFilterKey and the
 * record's key, and the value carries the tag, the primary key and the digest.
 */
package edu.cyradex.sse.hadoop.datareconciliation.ibf;

import edu.cyradex.sse.hadoop.datareconciliation.job.basicjoin.DBFileMapper;
import edu.cyradex.sse.hadoop.datareconciliation.utility.BloomFilterKey;

import java.io.IOException;

import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;

/**
 * Reads the db folder: emits "T,primary key,digest" under the key of the filter that holds the
 * record, with the digest of DBFileMapper.
 */
public class TMapper extends DBFileMapper {
	private int nRecords;

	@Override
	protected void setup(Context context) throws IOException, InterruptedException {
		// The parent's setup loads the MD5 generator that digest needs.
		super.setup(context);
		// The same default as IBFReducer, so each filter holds the records it is sized for.
		nRecords = context.getConfiguration().getInt("filter-nRecords", 100);
	}

	@Override
	protected void map(LongWritable offset, Text value, Context context) throws IOException,
			InterruptedException {
		String[] splits = value.toString().split("[\t|,]");
		long pk = Long.parseLong(splits[0]);
		// The primary key travels in the value because the output key names the filter, not the
		// record.
		context.write(new LongWritable(BloomFilterKey.getKeyFromRecord(pk, nRecords)), new Text(
				getTag() + "," + pk + "," + digest(splits)));
	}

	/**
	 * BFOpr and IBFOpr read 'T' as the db side and 'H' as the h side.
	 */
	@Override
	protected String getTag() {
		return "T";
	}
}
