/*
 * Chooses the operator for a filter type by reflection: a name equal to InvertedBloomFilter's
 * fully qualified class name yields IBFOpr, and any other string yields BFOpr.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.bfopr;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.InvertedBloomFilter;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces.IBloomFilter;

/**
 * Base class of the filter operators; getInstance picks the operator matching a filter type.
 */
public abstract class BloomFilterOperator implements IBloomFilter {
	public static IBloomFilter getInstance(String filterType) throws ClassNotFoundException,
			InstantiationException, IllegalAccessException {
		String packageName = "edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.bfopr";

		Class<BloomFilterOperator> oprclass = null;

		// The comparison uses the fully qualified name, so a simple class name falls through to
		// BFOpr.
		String ibfname = InvertedBloomFilter.class.getName();
		if (filterType.equals(ibfname)) {
			oprclass = (Class<BloomFilterOperator>) Class.forName(packageName + "." + "IBFOpr");
		} else {
			oprclass = (Class<BloomFilterOperator>) Class.forName(packageName + "." + "BFOpr");
		}

		// Needs a no-argument constructor, which both operators have implicitly.
		return oprclass.newInstance();
	}

	@Override
	public abstract long exMemory();
}
