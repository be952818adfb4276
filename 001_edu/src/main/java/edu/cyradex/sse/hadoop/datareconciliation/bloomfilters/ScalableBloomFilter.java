/*
 * A Bloom filter that grows by appending byte rows, where row i holds mBits·2^i bits and mBits is
 * sized from n0 and fpr at construction. insert sets bits only in the newest row, and appends a
 * row once the record count reaches the combined capacity of the existing rows. exists tests every
 * row, each with its own modulus. currentFPR and getCapability derive their values from the row
 * count, and write and readFields handle this state after the superclass's, in the same field
 * order.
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

public class ScalableBloomFilter extends BloomFilterBaseWritable {
	/**
	 * One bit array per growth step, oldest first; the last entry is the only one insert writes
	 * to.
	 */
	private List<byte[]> matrix = new ArrayList<byte[]>();
	private int mBits = 0;
	private double fpr = 0;
	private int n0 = 0;
	private int nRecords = 0;

	private boolean extend() {
		// With no rows, extensionTimes is -1, so the first row gets mBits bits and each later row
		// doubles the previous one, rounded up to whole bytes; for example, mBits 1000 gives rows
		// of 125, 250 and 500 bytes.
		int newBytes = (mBits * (1 << (this.extensionTimes() + 1)) + 7) / 8;
		return matrix.add(new byte[newBytes]);
	}

	private int extensionTimes() {
		return matrix.size() - 1;
	}

	public ScalableBloomFilter() {
	}

	public ScalableBloomFilter(int n0, double fpr) {
		super(new DefaultBloomFilterHash());
		this.n0 = n0;
		mBits = this.getMBits(this.n0, fpr);
		this.fpr = fpr;
		nRecords = 0;
		extend();
	}

	public ScalableBloomFilter(IHashes ihash, int n0, double fpr) {
		super(ihash);
		this.n0 = n0;
		mBits = this.getMBits(this.n0, fpr);
		this.fpr = fpr;
		nRecords = 0;
		extend();
	}

	@Override
	public double currentFPR() {
		if (matrix.size() == 1) {
			return fpr;
		} else {
			// Treats the rows as independent: the result is one minus the product of each row's
			// chance of not giving a false positive, with row 0 taken at the target fpr and later
			// rows estimated by rowFPR at n0 records.
			double ret = 1 - fpr;
			for (int i = 1; i < matrix.size(); i++) {
				ret *= 1 - rowFPR(mBits * (1 << i), getHashCount(), n0);
			}
			return 1 - ret;
		}
	}

	private double rowFPR(int m, int k, int n) {
		// Estimates (1 - e^(-kn/m))^k for m bits, k hashes and n records.
		return Math.pow((1 - Math.pow(Math.E, (double) -k * n / m)), k);
	}

	@Override
	public boolean insert(String record) {
		return insert(this.getHashes(record));
	}

	@Override
	public boolean insert(int[] hashes) {
		// The newest row is full once nRecords reaches (2^rows - 1)·n0. With n0 = 100, the 101st
		// insert sees nRecords 100 and appends a second row, and the next extension comes at 300.
		if (nRecords == 0
				|| !(nRecords >= ((1 << (this.extensionTimes() + 1)) - 1) * n0)
				|| extend()) {
			int extension = this.extensionTimes();

			int thisMBits = (1 << extension) * mBits;
			for (int i = 0; i < hashes.length; i++) {
				// Reduces the caller's array in place, so after this call the array no longer
				// holds the raw hashes.
				hashes[i] %= thisMBits;
			}
			byte[] row = matrix.get(extension);
			for (int i = 0; i < hashes.length; i++) {
				// Positions are treated as 1-based: 8 maps to byte 0 bit 7 and 9 to byte 1 bit 0,
				// while 0 lands on byte 0 bit 7 because (0-1)/8 truncates to 0.
				int theByte = (hashes[i] - 1) / 8;
				int shift = hashes[i] % 8 == 0 ? 7 : hashes[i] % 8 - 1;
				row[theByte] = (byte) (row[theByte] | (1 << shift));
			}
			nRecords++;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean exists(String record) {
		return exists(this.getHashes(record));
	}

	@Override
	public boolean exists(int[] hashes) {
		boolean found = false;
		for (int i = 0; i < matrix.size(); i++) {
			byte[] row = matrix.get(i);
			int thisMBits = (1 << i) * mBits;
			// each row uses its own modulus, so the original hashes must stay intact
			int[] rowHashes = new int[hashes.length];
			for (int j = 0; j < hashes.length; j++) {
				rowHashes[j] = hashes[j] % thisMBits;
			}
			found = true;

			for (int j = 0; j < rowHashes.length; j++) {
				int theByte = (rowHashes[j] - 1) / 8;
				int shift = rowHashes[j] % 8 == 0 ? 7 : rowHashes[j] % 8 - 1;
				if ((row[theByte] & (1 << shift)) == 0) {
					found = false;
					break;
				}
			}
			// A record counts as present as soon as any single row has all of its bits set.
			if (found) {
				return found;
			}
		}
		return found;
	}

	@Override
	public long memUsage() {
		long total = 0;
		for (int i = 0; i < matrix.size(); i++) {
			total += matrix.get(i).length;
		}
		return total;
	}

	@Override
	public long getCapability() {
		// Adds up the share of each row: three rows give (1+2+4)·n0 = 7·n0.
		return ((1 << (this.extensionTimes() + 1)) - 1) * n0;
	}

	@Override
	public void write(DataOutput out) throws IOException {
		super.write(out);
		out.writeInt(mBits);
		out.writeDouble(fpr);
		out.writeInt(n0);
		out.writeInt(nRecords);
		// The row count and each row's length come before the bytes, so readFields can rebuild
		// rows of different sizes.
		out.writeInt(matrix.size());
		for (int i = 0; i < matrix.size(); i++) {
			byte[] row = matrix.get(i);
			out.writeInt(row.length);
			out.write(row);
		}
	}

	@Override
	public void readFields(DataInput in) throws IOException {
		super.readFields(in);
		mBits = in.readInt();
		fpr = in.readDouble();
		n0 = in.readInt();
		nRecords = in.readInt();
		matrix = new ArrayList<byte[]>();
		int size = in.readInt();
		int rowSize = 0;
		for (int i = 0; i < size; i++) {
			rowSize = in.readInt();
			byte[] content = new byte[rowSize];
			in.readFully(content, 0, rowSize);
			matrix.add(content);
		}
	}

	@Override
	public void clear() {
		// Zeroes the bits and nRecords but keeps the rows.
		nRecords = 0;
		Iterator<byte[]> it = matrix.iterator();
		while(it.hasNext()) {
			byte[] b = it.next();
			for (int i = 0; i < b.length; i++) {
				b[i] = 0;
			}
		}
	}

	@Override
	public Map[] reconciliate() throws Exception {
		return null;
	}
}
