/*
 * Tests the JoinBase variants, which split two key-to-value maps into keys only in the first map,
 * keys in both and keys only in the second. The tests check which side's value the shared key
 * keeps and whether the inputs are reused.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JoinBaseTest {
	/**
	 * Distinct arrays let assertSame show which input a value came from.
	 */
	private static final byte[] A = { 1 }, B1 = { 2 }, B2 = { 3 }, C = { 4 };
	/**
	 * Key 2 is shared, with B1 in in1 and B2 in in2.
	 */
	private Map<Long, byte[]> in1 = new HashMap<Long, byte[]>(), in2 = new HashMap<Long, byte[]>();

	public JoinBaseTest() {
		in1.put(1L, A);
		in1.put(2L, B1);
		in2.put(2L, B2);
		in2.put(3L, C);
	}

	/** left {1}, middle {2} with the given value, right {3}. */
	private static void assertSplit(Map[] maps, byte[] middle) {
		assertEquals(3, maps.length);
		assertEquals(1, maps[0].size());
		assertSame(A, maps[0].get(1L));
		assertEquals(1, maps[1].size());
		assertSame(middle, maps[1].get(2L));
		assertEquals(1, maps[2].size());
		assertSame(C, maps[2].get(3L));
	}

	private Map[] join(Class<?> type) throws Exception {
		return ((JoinBase<Map<Long, byte[]>>) JoinBase.getInstance(type.getName())).Join(in1, in2);
	}

	@Test
	public void deleteMiddleJoinTakesIn2ValuesAndEmptiesTheInputs() throws Exception {
		Map[] maps = join(DeleteMiddleJoin.class);
		assertSplit(maps, B2);
		// DeleteMiddleJoin returns the inputs themselves as left and right, with the shared key
		// removed.
		assertSame(in1, maps[0]);
		assertSame(in2, maps[2]);
	}

	@Test
	public void keySetJoinTakesIn2ValuesAndKeepsTheInputs() throws Exception {
		assertSplit(join(KeySetJoin.class), B2);
		assertEquals(2, in1.size());
		assertEquals(2, in2.size());
	}

	@Test
	public void traverseKeySetJoinsTakeTheirSidesValues() throws Exception {
		assertSplit(join(TraverseKeySetJoin.class), B1);
		TraverseKeySetJoin traverse = new TraverseKeySetJoin();
		assertSplit(traverse.Join2(in1, in2), B2);
		// Join2 leaves in1 whole, and Join3 then reuses it as the left map.
		assertEquals(2, in1.size());
		Map[] maps = traverse.Join3(in1, in2);
		assertSplit(maps, B2);
		assertSame(in1, maps[0]);
	}
}
