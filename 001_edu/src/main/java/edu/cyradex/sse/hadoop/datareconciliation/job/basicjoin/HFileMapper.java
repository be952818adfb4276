/*
 * Only the tag differs, so both sides' digests compare directly.
 */
package edu.cyradex.sse.hadoop.datareconciliation.job.basicjoin;

/**
 * Reads the h folder: the same as DBFileMapper, tagged "r" for the right output.
 */
public class HFileMapper extends DBFileMapper {

	@Override
	protected String getTag() {
		return "r";
	}
}
