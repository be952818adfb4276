/*
 * Base for join strategies, with a factory that instantiates a join class from its fully qualified
 * name through its public no-argument constructor.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.join;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces.IJoin;

public abstract class JoinBase <ValType> implements IJoin<ValType> {

	public static IJoin<?> getInstance(String joinType) throws ClassNotFoundException, InstantiationException, IllegalAccessException{
		Class<JoinBase> subclass = (Class<JoinBase>)Class.forName(joinType);
		return subclass.newInstance();
	}
	
}
