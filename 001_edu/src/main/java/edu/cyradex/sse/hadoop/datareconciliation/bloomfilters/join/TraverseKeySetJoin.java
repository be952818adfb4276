/*
 * Offers three ways to split two key-to-bytes maps into keys only in the first, shared keys, and
 * keys only in the second, returned as a three-map array in that order. Join checks each key set
 * against the other, Join2 partitions copies of the key sets with set algebra, and Join3 edits the
 * inputs in place.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.join;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TraverseKeySetJoin extends JoinBase<Map<Long, byte[]>>{

	@Override
	public Map<Long, byte[]>[] Join(Map<Long, byte[]> in1, Map<Long, byte[]> in2) {
		Map<Long, byte[]> left = new HashMap<Long, byte[]>();
		Map<Long, byte[]> middle = new HashMap<Long, byte[]>();
		Map<Long, byte[]> right = new HashMap<Long, byte[]>();

		Set<Long> keySet1 = in1.keySet();
		Set<Long> keySet2 = in2.keySet();
		// Shared keys take the first map's bytes here, whereas Join2 and Join3 take the second
		// map's.
		for (Long iKey1 : keySet1) {
			if(!keySet2.contains(iKey1))
				left.put(iKey1, in1.get(iKey1));
			else
				middle.put(iKey1, in1.get(iKey1));
		}
		// Only keys absent from the first map are added, since shared ones were already placed in
		// middle.
		for (Long iKey2 : keySet2) {
			if(!keySet1.contains(iKey2))
				right.put(iKey2, in2.get(iKey2));
		}
		
		return new Map[] { left, middle, right };
	}
	
	public Map<Long, byte[]>[] Join2(Map<Long, byte[]> in1, Map<Long, byte[]> in2) {
		Map<Long, byte[]> left = new HashMap<Long, byte[]>();
		Map<Long, byte[]> middle = new HashMap<Long, byte[]>();
		Map<Long, byte[]> right = new HashMap<Long, byte[]>();

		// Copies are needed because retainAll and removeAll on the live keySet views would delete
		// entries from in1 and in2.
		Set<Long> keySetm = new HashSet<Long>();
		Set<Long> keySet1 = new HashSet<Long>();
		Set<Long> keySet2 = new HashSet<Long>();
		keySetm.addAll(in1.keySet());
		keySet1.addAll(in1.keySet());
		keySet2.addAll(in2.keySet());
		keySetm.retainAll(keySet2);//keySetm is the key index of middle sub table
		keySet2.removeAll(keySetm);//keySet2 is the key index of right sub table
		keySet1.removeAll(keySetm);//keySet1 is the key index of left sub table

		for (Long iKey1 : keySet1) {
			left.put(iKey1, in1.get(iKey1));
		}
		for (Long iKey1 : keySet2) {
			right.put(iKey1, in2.get(iKey1));
		}
		for (Long iKey1 : keySetm) {
			middle.put(iKey1, in2.get(iKey1));
		}

		return new Map[] { left, middle, right };
	}
	
	/**
	 * Works on raw maps, so shared keys are cast to Long and their values to byte[], and other
	 * types fail with ClassCastException.
	 */
	public Map[] Join3(Map in1, Map in2) {
		Map<Long, byte[]> middle = new HashMap<Long, byte[]>();
		
		Iterator it = in1.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			if (in2.containsKey(key)) {
				middle.put((Long)key, (byte[])in2.get(key));
			}
		}
		
		// Removals wait until the scan ends; the first and last maps returned are the mutated
		// inputs.
		Iterator itremove = middle.keySet().iterator();
		while (itremove.hasNext()) {
			Object key = itremove.next();
			in1.remove(key);
			in2.remove(key);
		}
		
		return new Map[] { in1, middle, in2 };
	}

}
