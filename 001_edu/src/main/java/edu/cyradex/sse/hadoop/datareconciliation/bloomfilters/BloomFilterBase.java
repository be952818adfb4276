package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.constants.BloomFilterParameters;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces.IHashes;

public abstract class BloomFilterBase {
	protected IHashes hash;

	/*
	 * default BloomFilter constructor. Creating BloomFilter this way is up
	 * casting to BloomFilterBaseWritable class: ((BloomFilterBaseWritable)
	 * BloomFilter).readFields(in);
	 */
	public BloomFilterBase() {

	}

	/*
	 * Create a BloomFilter by specified hash algorithm.
	 */
	public BloomFilterBase(final IHashes ihash) {
		hash = ihash;
	}

	public BloomFilterBase(final BloomFilterParameters BFP) {

	}

	/**
	 * return hashed value based on original string.
	 * 
	 * @param record
	 *            the original string.
	 * @return the hashed values.
	 */
	public final int[] getHashes(String record) {
		return hash.getHashes(record);
	}

	public final int getHashCount() {
		return hash.getHashCount();
	}

	/**
	 * @param lMaxRow
	 *            Length of Max Row.
	 * @param fpr
	 *            the false positive ratio.
	 * @return the number of bits.
	 */
	public final int getMBits(final int lMaxRow, double fpr) {
		// Bits needed to hold lMaxRow records at the given rate, truncated. Example: 1000 rows,
		// k=3, fpr=0.01 gives about 12364. The hash must already be set, since the count comes
		// from it.
		double fac = factor(getHashCount(), fpr);
		return (int) (lMaxRow / fac);
	}

	/**
	 * Inverse of getMBits: how many records mBits can hold at the given rate.
	 */
	public final int getMaxRow(final int mBits, double fpr) {
		double fac = factor(getHashCount(), fpr);
		return (int) (mBits * fac);
	}

	/**
	 * Records per bit for k hashes and target rate fpr: -ln(1 - fpr^(1/k)) / k. Example: k=3,
	 * fpr=0.01 gives 0.2154, then -ln(0.7846)/3 ≈ 0.0809.
	 */
	private double factor(int k, double fpr) {
		return -Math.log(1 - Math.pow(Math.E, Math.log(fpr) / k)) / k;
	}

	public abstract long memUsage();

	public abstract long getCapability();

	public abstract double currentFPR();

	public abstract boolean insert(String record);

	public abstract boolean insert(int[] hashed);

	public abstract boolean exists(String record);

	public abstract boolean exists(int[] hashed);

	/**
	 * By default nothing is removed and false is returned; only subclasses that can remove records
	 * override this.
	 */
	public boolean delete(String record) {
		return false;
	}

	/**
	 * The pair is turned into a string by Pair2String: the key's decimal text, a comma, and the
	 * value bytes decoded with the default charset.
	 */
	public boolean insert(long key, byte[] value) {
		return insert(Pair2String.pair2str(key, value));
	}

	public boolean delete(long key, byte[] value) {
		return delete(Pair2String.pair2str(key, value));
	}

	public boolean exists(long key, byte[] value) {
		return exists(Pair2String.pair2str(key, value));
	}
}
