package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash.HashBaseWritable;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces.IHashes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Map;

import org.apache.hadoop.io.WritableComparable;

/**
 * The serialized form starts with the hash class name. Subclasses call super.write and
 * super.readFields first, so their own fields follow it.
 */
public abstract class BloomFilterBaseWritable extends BloomFilterBase
		implements WritableComparable<BloomFilterBaseWritable> {

	public BloomFilterBaseWritable() {
		super();
	}

	public BloomFilterBaseWritable(IHashes ihash) {
		super(ihash);
	}

	@Override
	public int compareTo(BloomFilterBaseWritable o) {
		// All filters compare as equal.
		return 0;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		try {
			// Must mirror write: an int byte length, then that many name bytes. If reflection
			// fails, the error is printed and thrown again as an IOException.
			final int nameLength = in.readInt();
			byte[] hashclassname = new byte[nameLength];
			in.readFully(hashclassname, 0, nameLength);
			hash = HashBaseWritable.getInstance(new String(hashclassname));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new IOException(e);
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new IOException(e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	@Override
	public void write(DataOutput out) throws IOException {
		String classname = hash.getClass().getName();
		// This is the length in bytes of the default-charset encoding, not the character count, so
		// readFields reads exactly the bytes written.
		out.writeInt(classname.getBytes().length);
		out.write(classname.getBytes());
	}

	/**
	 * Get new instance based on arguments.
	 * 
	 * @param filterType
	 *            the type name string of Bloom filter.
	 * @param hashType
	 *            the type name string of hash algorithm.
	 * @param n0
	 *            the estimated cardinality.
	 * @param fpr
	 *            the false positive ratio.
	 * @return new instance of BloomFilterBaseWritable type.
	 */
	public static BloomFilterBaseWritable getInstance(String filterType, String hashType, final int n0,
			final double fpr) {
		Constructor<BloomFilterBaseWritable> consBloomFilter = null;
		BloomFilterBaseWritable bf = null;
		try {
			// filterType must be a fully qualified class name declaring an (IHashes, int, double)
			// constructor. Any failure is printed and null is returned, so callers must check for
			// null.
			consBloomFilter = (Constructor<BloomFilterBaseWritable>) Class.forName(filterType)
					.getDeclaredConstructor(IHashes.class, int.class, double.class);
			bf = consBloomFilter.newInstance(HashBaseWritable.getInstance(hashType), n0, fpr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bf;
	}

	/**
	 * Get new instance of BloomFilter based on arguments.
	 * 
	 * @param filterType
	 *            the type name string of Bloom filter.
	 * @param hashType
	 *            the type name string of Hash Algorithm.
	 * @param difference
	 *            the estimated difference number.
	 * @param nRecords
	 *            the number of record of this time.
	 * @param fpr
	 *            the false positive ratio.
	 * @param valBits
	 *            the bit count of value part.
	 * @return new instance of BloomFilterBaseWritable type.
	 */
	public static BloomFilterBaseWritable getInstance(String filterType, String hashType, final int difference,
			final int nRecords, final double fpr, final int valBits) {
		Constructor<BloomFilterBaseWritable> consBloomFilter = null;
		BloomFilterBaseWritable bf = null;
		try {
			// A valBits of 0 selects the four-argument membership constructor. Any other value
			// selects the five-argument one, which also takes the value width in bits.
			if (valBits == 0) {
				consBloomFilter = (Constructor<BloomFilterBaseWritable>) Class.forName(filterType).getDeclaredConstructor(
						IHashes.class, int.class, int.class, double.class);
				bf = consBloomFilter.newInstance(HashBaseWritable.getInstance(hashType), difference, nRecords, fpr);
			} else {
				consBloomFilter = (Constructor<BloomFilterBaseWritable>) Class.forName(filterType).getDeclaredConstructor(
						IHashes.class, int.class, int.class, double.class, int.class);
				bf = consBloomFilter.newInstance(HashBaseWritable.getInstance(hashType), difference, nRecords, fpr,
						valBits);
			}
		} catch (OutOfMemoryError e) {
			System.out.println(e.getMessage());
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return bf;
	}

	/**
	 * Clear all data of BloomFilter.
	 */
	public abstract void clear();

	/**
	 * reconcile the difference in the filter.
	 * 
	 * @return the recovered pairs in a map array, or null if the filter does
	 *         not support reconciliation.
	 * @throws Exception
	 */
	public abstract Map[] reconciliate() throws Exception;
}
