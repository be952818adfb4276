package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.join;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Returns new maps and leaves in1 and in2 unchanged; shared keys take in2's values.
 */
public class KeySetJoin extends JoinBase<Map<Long, byte[]>>{

	@Override
	public Map<Long, byte[]>[] Join(Map<Long, byte[]> in1, Map<Long, byte[]> in2) {
		Map<Long, byte[]> left = new HashMap<Long, byte[]>();
		Map<Long, byte[]> middle = new HashMap<Long, byte[]>();
		Map<Long, byte[]> right = new HashMap<Long, byte[]>();

		Set<Long> keySetm = new HashSet<Long>();
		Set<Long> keySet1 = new HashSet<Long>();
		Set<Long> keySet2 = new HashSet<Long>();
		// Copies are needed because retainAll and removeAll on the keySet views would delete
		// entries from the inputs.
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

}
