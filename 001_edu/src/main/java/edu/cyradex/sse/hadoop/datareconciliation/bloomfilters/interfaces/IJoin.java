/*
 * Contract for combining two values of one type into an array of that type.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces;

public interface IJoin<ValType> {
	
	public ValType[] Join(ValType value1, ValType value2);
	
}
