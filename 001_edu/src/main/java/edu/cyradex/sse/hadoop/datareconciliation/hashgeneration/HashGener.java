/*
 * Builds a hash generator from a class name by reflection, so a configuration value picks the
 * algorithm at run time.
 */
package edu.cyradex.sse.hadoop.datareconciliation.hashgeneration;

import edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.interfaces.IHashGener;

public class HashGener {

	/**
	 * fullClassName must name an IHashGener with a public no-argument constructor; an unknown name
	 * raises ClassNotFoundException.
	 */
	public static <ValueType> IHashGener<ValueType> getInstance(String fullClassName)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class<IHashGener<ValueType>> gener = (Class<IHashGener<ValueType>>) Class.forName(fullClassName);
		// Each call makes a new instance, so the state setSource keeps is not shared between
		// callers.
		return gener.newInstance();
	}
}
