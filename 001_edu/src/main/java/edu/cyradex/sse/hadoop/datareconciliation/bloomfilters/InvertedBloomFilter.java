/*
 * Implements an invertible Bloom filter for key/value pairs. Each cell keeps a counter and XOR
 * sums of the keys, the key hashes, the value bytes and the value hashes. A pair's cell positions
 * come from hashing its pair2str string modulo the cell count. Inserting and deleting apply the
 * same XORs and differ only in the counter. The recover method peels cells that hold exactly one
 * pair, records each pair, and removes it, which can expose further single-pair cells. The String
 * and int[] insert and exists overloads leave the cells untouched; only the key/value forms change
 * state.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash.HashAlgorithms;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces.IHashes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class InvertedBloomFilter extends BloomFilterBaseWritable {
	protected class Cell {
		/**
		 * Counter, xor sums of keys and values, and xor sums of their hashes.
		 */
		private int counter;
		protected long keySum;
		protected long keyHash;
		protected byte[] valSum; // primitive type, used for xor
		protected long valHash;

		/**
		 * Counts the 4-byte counter, three 8-byte longs and the valSum bytes, so the default
		 * 16-byte valSum gives 44.
		 */
		public int sizeBytes() {
			return 4 + 8 + 8 + valSum.length + 8;
		}

		public Cell() {
			counter = 0;
			keySum = 0;
			keyHash = 0;
			valSum = new byte[16];
			valHash = 0;
		}

		public Cell(int valBits) {
			counter = 0;
			keySum = 0;
			keyHash = 0;
			// Bits are turned into whole bytes, so 128 gives 16 bytes and 100 gives 12, dropping
			// the remainder.
			valSum = new byte[valBits >> 3];
			valHash = 0;
		}

		/**
		 * Deep-copies valSum, so the copy keeps its values when the live cell is changed later; a
		 * null argument leaves every field at its default, with valSum null.
		 */
		public Cell(Cell c) {
			if (c != null) {
				this.counter = c.counter;
				this.keySum = c.keySum;
				this.keyHash = c.keyHash;
				this.valSum = new byte[c.valSum.length];
				for (int i = 0; i < c.valSum.length; i++)
					this.valSum[i] = c.valSum[i];
				this.valHash = c.valHash;
			}
		}

		public void clear() {
			counter = 0;
			keySum = 0;
			keyHash = 0;
			for (int i = 0; i < valSum.length; i++)
				valSum[i] = 0;
			valHash = 0;
		}

	}

	protected List<Cell> cells;
	protected int nRecords = 0, difference = 0;
	protected int mCells = 0;
	protected double fpr = 0;

	/**
	 * Membership test.
	 * 
	 * @param hash
	 * @param difference
	 * @param nRecords
	 * @param fpr
	 */
	public InvertedBloomFilter(IHashes hash, int difference, int nRecords, double fpr) {
		super(hash);
		this.difference = difference;
		this.nRecords = nRecords;
		this.fpr = fpr;
		// The cell count comes from difference and fpr through the base class formula.
		this.mCells = getmCells(this.difference, this.nRecords);
		cells = new ArrayList<Cell>();
		for (int i = 0; i < this.mCells; i++)
			cells.add(new Cell());
	}

	/**
	 * Key&Value recovery.
	 * 
	 * @param hash
	 * @param difference
	 * @param nRecords
	 * @param fpr
	 * @param valBits
	 */
	public InvertedBloomFilter(IHashes hash, int difference, int nRecords, double fpr, int valBits) {
		super(hash);
		try {
			this.difference = difference;
			this.nRecords = nRecords;
			this.fpr = fpr;
			this.mCells = getmCells(this.difference, this.nRecords);
			System.out.println(this.mCells);
			cells = new ArrayList<Cell>();
			for (int i = 0; i < this.mCells; i++)
				cells.add(new Cell(valBits));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public int getmCells(int difference, int nRecords) {
		int result = 0;
		try {
			result = super.getMBits(difference, fpr);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public long memUsage() {
		// Assumes every cell is as large as the first; an empty cell list makes get(0) throw.
		return this.mCells * this.cells.get(0).sizeBytes();
	}

	@Override
	public long getCapability() {
		// Counts cells whose counter is nonzero, that is, the occupied cells.
		int result = 0;
		for (Cell c : this.cells)
			if (c.counter != 0)
				++result;
		return result;
	}

	@Override
	public double currentFPR() {
		return fpr;
	}

	@Override
	public boolean insert(String record) {
		return true;
	}

	@Override
	public boolean insert(int[] hashed) {
		return true;
	}

	private int[] internalhash(int[] hashes) throws Exception {
		int[] result = new int[hashes.length];
		for (int i = 0; i < hashes.length; i++) {
			result[i] = hashes[i] % this.mCells;
			if (result[i] > this.mCells)
				throw new Exception("integer overflowed: number of cells=" + this.mCells);
		}
		return result;
	}

	@Override
	public boolean exists(String record) {
		return false;
	}

	@Override
	public boolean exists(int[] hashed) {
		return false;
	}

	@Override
	public boolean insert(long key, byte[] value) {
		int[] positions = null;
		try {
			// If the positions cannot be computed, false is returned and no cell is changed.
			positions = this.internalhash(super.getHashes(Pair2String.pair2str(key, value)));
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			return false;
		}
		for (final int index : positions) {
			Cell cell = cells.get(index);
			cell.counter++;
			// XOR undoes itself, so inserting a pair and later deleting it restores all four sums.
			// The value must not be longer than valSum, or the byte loop goes out of bounds.
			cell.keySum ^= key;
			cell.keyHash ^= Hash(key);
			for (int n = 0; n < value.length; n++)
				cell.valSum[n] ^= value[n];
			cell.valHash ^= Hash(value);
		}
		return true;
	}

	/**
	 * Values are hashed as their bytes decoded with the default charset, and keys as their decimal
	 * text; a cell holding exactly one pair has sums that hash to its stored hash sums.
	 */
	private long Hash(byte[] val) {
		return HashAlgorithms.APHash(new String(val));
	}

	private long Hash(long val) {
		return HashAlgorithms.APHash(Long.toString(val));
	}

	@Override
	public boolean exists(long key, byte[] value) {
		boolean result = false;
		// The arguments are not used; the result reflects the first cell whose counter is 1 or -1,
		// and is false when there is none.
		Cell cell = findCell(0);
		if (cell == null)
			return false;
		if (cell.counter == 1 || cell.counter == -1) {
			result = ((this.Hash(cell.keySum) == cell.keyHash) && (this.Hash(cell.valSum) == cell.valHash));
		}
		return result;
	}

	@Override
	public boolean delete(long key, byte[] value) {
		int[] positions = null;
		try {
			positions = this.internalhash(super.getHashes(Pair2String.pair2str(key, value)));
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			return false;
		}
		for (final int index : positions) {
			Cell cell = cells.get(index);
			// Mirrors insert except for the counter, so deleting a pair that was never inserted
			// leaves counter -1 with that pair's sums, which recover reports in slot 1.
			cell.counter--;
			cell.keySum ^= key;
			cell.keyHash ^= Hash(key);
			for (int n = 0; n < value.length; n++)
				cell.valSum[n] ^= value[n];
			cell.valHash ^= Hash(value);
		}
		return true;
	}

	/**
	 * Set by findCell to the index where it stopped, so recover resumes the scan just after the
	 * last cell it found.
	 */
	private int currentindex = 0;

	/**
	 * Slot 0 receives pairs with counter 1, slot 1 those with -1. Every recovered pair is removed
	 * from all its cells, so the filter is changed. The loop ends when no cell has counter 1 or -1;
	 * if a whole scan recovers nothing while such cells remain, they mix several pairs and an
	 * exception is thrown.
	 */
	public Map<Long, byte[]>[] recover() throws Exception {
		Map<Long, byte[]>[] mPairs = new Map[2];
		mPairs[0] = new HashMap<Long, byte[]>();
		mPairs[1] = new HashMap<Long, byte[]>();
		boolean recovered = false;
		currentindex = 0;
		Cell cell = findCell(currentindex);
		while (cell != null) {
			// The hash checks tell a cell with one pair apart from one whose counter reached 1 or
			// -1 through several pairs, such as two inserts and one delete of different pairs.
			if (this.Hash(cell.keySum) == cell.keyHash && this.Hash(cell.valSum) == cell.valHash) {
				recovered = true;
				if (cell.counter == 1) {
					mPairs[0].put(cell.keySum, cell.valSum);
					// Removing the pair from all of its cells can leave neighbouring cells with a
					// single pair; the copy's sums are used because the live cell changes during
					// the delete.
					this.delete(cell.keySum, cell.valSum);
				} else {
					mPairs[1].put(cell.keySum, cell.valSum);
					this.insert(cell.keySum, cell.valSum);
				}
			}
			cell = findCell(++currentindex);
			// At the end of a pass the scan wraps to index 0, and recovered is reset so each pass
			// is checked for progress.
			if (cell == null) {
				cell = findCell(0);
				if (cell != null && !recovered)
					throw new Exception("recovery stopped: the cells with counter 1 or -1 mix several pairs");
				recovered = false;
			}
		}
		return mPairs;
	}

	/**
	 * Scans forward from index for a counter of 1 or -1 and returns a copy of that cell.
	 */
	private Cell findCell(int index) {
		while (index < this.cells.size()) {
			if (this.cells.get(index).counter == 1 || this.cells.get(index).counter == -1) {
				currentindex = index;
				return new Cell(this.cells.get(index));
			}
			index++;
		}
		currentindex = index;
		return null;
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		super.readFields(in);
		difference = in.readInt();
		nRecords = in.readInt();
		mCells = in.readInt();
		fpr = in.readDouble();
		cells = new ArrayList<Cell>();
		for (int i = 0; i < this.mCells; i++) {
			// Each valSum is read back with the length written before it, whatever the value width.
			final Cell cell = new Cell();
			cell.counter = in.readInt();
			cell.keySum = in.readLong();
			cell.keyHash = in.readLong();
			cell.valSum = new byte[in.readInt()];
			in.readFully(cell.valSum);
			cell.valHash = in.readLong();
			cells.add(cell);
		}
	}

	@Override
	public void write(DataOutput out) throws IOException {
		// Order: hash class name, difference, nRecords, mCells, fpr, then for each cell: counter,
		// keySum, keyHash, valSum length and bytes, valHash.
		super.write(out);
		out.writeInt(difference);
		out.writeInt(nRecords);
		out.writeInt(mCells);
		out.writeDouble(fpr);
		for (final Cell cell : cells) {
			out.writeInt(cell.counter);
			out.writeLong(cell.keySum);
			out.writeLong(cell.keyHash);
			out.writeInt(cell.valSum.length);
			out.write(cell.valSum);
			out.writeLong(cell.valHash);
		}
	}

	/**
	 * Only the cell contents are zeroed; difference, nRecords, mCells and fpr are kept.
	 */
	@Override
	public void clear() {
		Iterator<Cell> it = this.cells.iterator();
		while (it.hasNext())
			it.next().clear();
	}

	@Override
	public Map[] reconciliate() throws Exception {
		return this.recover();
	}
}
