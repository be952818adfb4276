package edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.interfaces;

/**
 * data sources, which represents hash address for data.<br>
 * the generic ValueType represents the result type of the hash.
*/

public interface IHashGener<ValueType> {
	/** 
	 * get hash address for the result source, the type of return value are decided by the type of interface<br>
	 * @return the hash value
	*/	
	public ValueType getHashValue();
	/** 
	 * set a new value to the result source
	 * @param source the new value set to hash address
	*/
	public void setSource(String source);
}
