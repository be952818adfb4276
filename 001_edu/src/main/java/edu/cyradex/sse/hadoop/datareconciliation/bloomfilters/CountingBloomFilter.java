/*
 * Implements a counting Bloom filter as a list of int counters, sized from the expected
 * cardinality and false positive ratio by the base class formula. Each record's hashes are reduced
 * modulo the cell count. Inserting raises every chosen counter, deleting lowers them, and a record
 * exists only when none of its counters is below 1. The write and readFields methods serialize the
 * counters after the hash class name, in the same field order.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash.DefaultBloomFilterHash;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces.IHashes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CountingBloomFilter extends BloomFilterBaseWritable {
	private class Cell {
		public int counter = 0;
		public static final int SIZE = 32;

		Cell(int c) {
			counter = c;
		}

		public void clear() {
			counter = 0;
		}
	}

	private List<Cell> cells = null;
	private int mCells = 0;
	private double fpr = 0;
	private int n0 = 0;
	private int nRecords = 0;

	/**
	 * New Counting Bloom Filter.
	 * 
	 * @param ihash
	 *            the specific hash algorithm.
	 * @param n0
	 *            the estimated cardinality.
	 * @param fpr
	 *            the estimated false positive ratio.
	 */
	public CountingBloomFilter(IHashes ihash, int n0, double fpr) {
		super(ihash);
		this.fpr = fpr;
		this.n0 = n0;
		// For example, with a hash giving two values and fpr 0.01, e^(ln 0.01 / 2) = 0.1 and the
		// factor is -ln(0.9) / 2 ≈ 0.0527, so n0 = 50 yields (int)(50 / 0.0527) = 949 cells.
		mCells = getmCells(n0, fpr);
		nRecords = 0;
		cells = new ArrayList<Cell>();
		for (int i = 0; i < mCells; i++)
			cells.add(new Cell(0));
	}

	public CountingBloomFilter(int n0, double fpr) {
		super(new DefaultBloomFilterHash());
		this.fpr = fpr;
		this.n0 = n0;
		mCells = getmCells(n0, fpr);
		nRecords = 0;
		cells = new ArrayList<Cell>();
		for (int i = 0; i < mCells; i++)
			cells.add(new Cell(0));
	}

	public CountingBloomFilter() {
		super(new DefaultBloomFilterHash());
		this.fpr = 0.01;
		this.n0 = 50;
		mCells = getmCells(n0, fpr);
		nRecords = 0;
		cells = new ArrayList<Cell>();
		for (int i = 0; i < mCells; i++)
			cells.add(new Cell(0));
	}

	/**
	 * This constructor leaves cells null and mCells zero, so the instance can be used only after
	 * readFields fills them.
	 */
	public CountingBloomFilter(IHashes ihash) {
		super(ihash);
	}

	private int getmCells(int n0, double fpr) {
		return super.getMBits(n0, fpr);
	}

	public int getnRecords() {
		return nRecords;
	}

	@Override
	public long memUsage() {
		// Each counter is 32 bits, or 4 bytes, so 949 cells report 3796 bytes.
		return (Cell.SIZE * this.mCells) / 8;
	}

	@Override
	public long getCapability() {
		return n0;
	}

	@Override
	public double currentFPR() {
		return fpr;
	}

	@Override
	public boolean insert(String record) {
		return insert(super.getHashes(record));
	}

	@Override
	public boolean insert(int[] hashes) {
		for (final int index : internalhash(hashes)) {
			Cell cell = cells.get(index);
			cell.counter++;
		}
		++nRecords;
		return true;
	}

	/**
	 * Maps each hash onto a cell index, e.g. 1000 with 949 cells gives 51; an mCells of zero would
	 * divide by zero.
	 */
	private int[] internalhash(int[] hashes) {
		int[] result = new int[hashes.length];
		for (int i = 0; i < hashes.length; i++)
			result[i] = hashes[i] % mCells;
		return result;
	}

	@Override
	public boolean exists(String record) {
		return exists(super.getHashes(record));
	}

	@Override
	public boolean exists(int[] hashes) {
		boolean result = true;
		// Returns false at the first counter below 1; true does not prove the record was inserted,
		// since other records may have raised all of its counters.
		for (final int index : internalhash(hashes)) {
			Cell cell = cells.get(index);
			if (cell.counter < 1)
				return false;
		}
		return result;
	}

	@Override
	public boolean delete(String record) {
		// Counters are lowered without checking membership and true is always returned, so only
		// records inserted earlier should be deleted, or counters drop below zero.
		int[] hashes = super.getHashes(record);
		for (final int index : internalhash(hashes)) {
			Cell cell = cells.get(index);
			--cell.counter;
		}
		--this.nRecords;
		return true;
	}

	@Override
	public void write(DataOutput out) throws IOException {
		// Field order must match readFields: hash class name, n0, fpr, mCells, nRecords, then one
		// int per cell. Errors are printed and thrown again.
		try {
			super.write(out);
			out.writeInt(n0);
			out.writeDouble(fpr);
			out.writeInt(mCells);
			out.writeInt(nRecords);
			for (int i = 0; i < cells.size(); i++)
				out.writeInt(cells.get(i).counter);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		try {
			super.readFields(in);
			n0 = in.readInt();
			fpr = in.readDouble();
			mCells = in.readInt();
			nRecords = in.readInt();
			cells = new ArrayList<Cell>();
			for (int i = 0; i < mCells; i++)
				cells.add(new Cell(in.readInt()));
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Returns a copy of the counter values, so callers cannot change the cells through it.
	 */
	public List<Integer> getCells() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < cells.size(); i++)
			list.add(cells.get(i).counter);
		return new ArrayList<Integer>(list);
	}

	public int getBits() {
		return mCells;
	}

	@Override
	public void clear() {
		// The counters and nRecords are zeroed; the cell count is kept.
		nRecords = 0;
		Iterator<Cell> it = this.cells.iterator();
		while (it.hasNext())
			it.next().clear();
	}

	@Override
	public Map[] reconciliate() throws Exception {
		return null;
	}
}
