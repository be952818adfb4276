/*
 * Mutable holder of filter settings: a package name, the simple class names of the filter and the
 * hash, n0, fpr, difference, record count and value bits. getHashFullName and getFilterFullName
 * join pack with a class name to form a fully qualified name. Nothing here checks the values.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.constants;

public class BloomFilterParameters {
	public BloomFilterParameters(String pack, String filterType,
			String hashType, int n0, double fpr, int difference, int nRecords,
			int valueBits) {
		super();
		this.pack = pack;
		this.filterType = filterType;
		this.hashType = hashType;
		this.n0 = n0;
		this.fpr = fpr;
		this.difference = difference;
		this.nRecords = nRecords;
		this.valueBits = valueBits;
	}
	private String pack = "";
	private String filterType = "";
	private String hashType = "";
	private int n0 = 0;
	private double fpr = 0.0;
	private int difference = 0;
	private int nRecords = 0;
	private int valueBits = 0;
	public String getPack() {
		return pack;
	}
	public void setPack(String pack) {
		this.pack = pack;
	}
	public String getFilterType() {
		return filterType;
	}
	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}
	public String getHashType() {
		return hashType;
	}
	public void setHashType(String hashType) {
		this.hashType = hashType;
	}
	public int getN0() {
		return n0;
	}
	public void setN0(int n0) {
		this.n0 = n0;
	}
	public double getFpr() {
		return fpr;
	}
	public void setFpr(double fpr) {
		this.fpr = fpr;
	}
	public int getDifference() {
		return difference;
	}
	public void setDifference(int difference) {
		this.difference = difference;
	}
	public int getnRecords() {
		return nRecords;
	}
	public void setnRecords(int nRecords) {
		this.nRecords = nRecords;
	}
	public int getValueBits() {
		return valueBits;
	}
	public void setValueBits(int valueBits) {
		this.valueBits = valueBits;
	}
	
	public String getHashFullName() {
		// Joins the parts with a dot: pack "a.b" and hashType "Hash" give "a.b.Hash", and an empty
		// pack leaves a leading dot.
		return pack+"."+hashType;
	}
	
	public String getFilterFullName() {
		// Built the same way as getHashFullName, but from filterType.
		return pack+"."+filterType;
	}
}
