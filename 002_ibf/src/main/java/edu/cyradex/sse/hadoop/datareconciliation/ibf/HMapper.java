/*
 * Its records reach the same filter keys as TMapper's.
 */
package edu.cyradex.sse.hadoop.datareconciliation.ibf;

/**
 * Reads the h folder: the same as TMapper, tagged "H".
 */
public class HMapper extends TMapper {

	@Override
	protected String getTag() {
		return "H";
	}
}
