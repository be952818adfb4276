/*
 * Computes the MD5 of the text last given to setSource and hex-encodes it through BytesWritable.
 * Each call takes a new MessageDigest, so calls stay independent.
 */
package edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.algorithms;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.constants.BytesWritable;
import edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.interfaces.IHashGener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 of the source's bytes as 32 lower-case hex digits.
 */
public class MD5 implements IHashGener<String> {
	private String source = "";

	@Override
	public String getHashValue() {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII text can digest differently
			// on different machines.
			md.update(source.getBytes());
			return new BytesWritable(md.digest()).toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void setSource(String source) {
		this.source = source;
	}
}
