/*
 * Base for hash strategies that can travel as Hadoop WritableComparable values while exposing
 * IHashes. It holds no state, so write and readFields move no bytes and every instance compares
 * equal to every other. Subclasses supply the hash array and its length; the static factories
 * build a strategy by reflection from a class name or a class object.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces.IHashes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.hadoop.io.WritableComparable;

public abstract class HashBaseWritable implements WritableComparable<HashBaseWritable>, IHashes {

	public void readFields(DataInput in) throws IOException {
	}

	public void write(DataOutput out) throws IOException {
	}

	public int compareTo(HashBaseWritable o) {
		return 0;
	}
	
	public abstract int[] getHashes(String record);

	public abstract int getHashCount();
	
	public final static IHashes getInstance(String fullClassName) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Class<HashBaseWritable> hash = (Class<HashBaseWritable>) Class.forName(fullClassName);
		// Class.newInstance needs a public no-argument constructor, which every subclass shown has
		// by default.
		return hash.newInstance();
	}
	
	public final static IHashes getInstance(Class<? extends IHashes> cls) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		return getInstance(cls.getName());
	}
}
