/*
 * Tests that BloomFilterOperator picks IBFOpr for the inverted filter and BFOpr for the others.
 * Also tests that both operators reject a record tagged neither H nor T.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.bfopr;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.BloomFilterBaseWritable;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.CountingBloomFilter;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.InvertedBloomFilter;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash.DefaultBloomFilterHash;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces.IBloomFilter;

import java.util.Arrays;

import org.apache.hadoop.io.Text;
import org.junit.Test;

public class BloomFilterOperatorTest {

	@Test
	public void onlyTheInvertedFilterGetsIBFOpr() throws Exception {
		assertTrue(BloomFilterOperator.getInstance(InvertedBloomFilter.class.getName()) instanceof IBFOpr);
		assertTrue(BloomFilterOperator.getInstance(CountingBloomFilter.class.getName()) instanceof BFOpr);
	}

	@Test
	public void createRejectsATagThatIsNeitherHNorT() throws Exception {
		String digest = "0123456789abcdef0123456789abcdef";
		IBloomFilter bfOpr = new BFOpr();
		// BFOpr is initialized with two counting filters and IBFOpr with one inverted filter,
		// before create is called.
		bfOpr.initialize(new BloomFilterBaseWritable[] { new CountingBloomFilter(new DefaultBloomFilterHash(), 10, 0.01),
				new CountingBloomFilter(new DefaultBloomFilterHash(), 10, 0.01) });
		IBloomFilter ibfOpr = new IBFOpr();
		ibfOpr.initialize(new InvertedBloomFilter(new DefaultBloomFilterHash(), 5, 10, 0.01, 128));
		for (IBloomFilter opr : new IBloomFilter[] { bfOpr, ibfOpr }) {
			try {
				// Records read "tag,key,digest", as TMapper writes them. The first record is
				// valid, so the failure comes from the X tag.
				opr.create(Arrays.asList(new Text("H,1," + digest), new Text("X,2," + digest)));
				fail(opr.getClass().getSimpleName() + " took tag X");
			} catch (InterruptedException e) {
				// The rejection arrives as an InterruptedException whose message starts with
				// "invalid tag".
				assertTrue(e.getMessage().startsWith("invalid tag"));
			}
		}
	}
}
