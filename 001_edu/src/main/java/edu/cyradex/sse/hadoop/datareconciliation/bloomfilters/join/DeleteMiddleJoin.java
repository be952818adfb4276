/*
 * Splits two key-to-bytes maps into three: keys only in the first, shared keys, and keys only in
 * the second. It works in place, so the first and last maps returned are the inputs themselves
 * with shared keys removed.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.join;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeleteMiddleJoin extends JoinBase<Map<Long, byte[]>> {

	@Override
	public Map<Long, byte[]>[] Join(Map<Long, byte[]> in1, Map<Long, byte[]> in2) {
		
		Map<Long, byte[]> middle = new HashMap<Long, byte[]>();
		
		Iterator it = in1.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			if (in2.containsKey(key)) {
				// Shared keys keep the second map's bytes.
				middle.put((Long)key, in2.get(key));
			}
		}
		
		// Removal waits until the scan of in1 ends, since removing from in1 while iterating its
		// key set would throw ConcurrentModificationException.
		Iterator itremove = middle.keySet().iterator();
		while (itremove.hasNext()) {
			Object key = itremove.next();
			in1.remove(key);
			in2.remove(key);
		}
		
		return new Map[] { in1, middle, in2 };
		
	}

}
