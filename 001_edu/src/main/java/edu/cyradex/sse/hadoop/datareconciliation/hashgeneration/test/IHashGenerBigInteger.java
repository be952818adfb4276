/*
 * Console check of hash generation: it loads the MD5 generator through HashGener by its fully
 * qualified class name, hashes a sample string, parses the returned hex string as a BigInteger and
 * prints it along with its low bits, while the nested Point shows field access.
 */
package edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.test;

import edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.HashGener;
import edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.algorithms.MD5;
import edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.interfaces.IHashGener;

import java.math.BigInteger;

public class IHashGenerBigInteger {
	
	/** just for testing java POO **/
	protected static class Point{
		private int x;
		private int y;
		
		public int getX() {
			return x;
		}
		public void setX(int x) {
			this.x = x;
		}
		public int getY() {
			return y;
		}
		public void setY(int y) {
			this.y = y;
		}		
	}
	
	private static Point point = new Point();
	
	
	
	
	public static void main(String[] args) {
		/* just for testing JAVA POO */
		point.setX(999);
		// Point is nested in this class, so its private field can be set directly; this overwrites
		// the 999 and prints 0.
		point.x = 0;
		System.out.println(point.x);
		
		MD5 md5 = new MD5();
		BigInteger bigint = null;
		String pack = "edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.algorithms";
		
		try {
			IHashGener<String> Ihash = HashGener.getInstance(pack + "." + "MD5");
			Ihash.setSource("sxx");			 
			
			Long l = Long.parseLong("aaaaaaaaaaaaaa", 16);
			System.out.println(l);
			Ihash.setSource("xi");
			System.out.println(Ihash.getHashValue());
			bigint = new BigInteger(Ihash.getHashValue(), 16);
			System.out.println(bigint);
			md5.setSource("1111");
			// longValue keeps only the low 64 bits, so a longer hash prints as a truncated,
			// possibly negative long.
			System.out.println( bigint.longValue());
			
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}		
	}
}
