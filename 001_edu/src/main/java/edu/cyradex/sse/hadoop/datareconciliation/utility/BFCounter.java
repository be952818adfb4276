package edu.cyradex.sse.hadoop.datareconciliation.utility;

public class BFCounter {
	/** counter, start at 0 */
	private static long counter = 0;
	
	/** counter add 1 */
	public static void increment(){
		counter++;
	}
	/** get current counter value*/
	public static long getCurrentValue(){
		return counter;
	}
	/** set a new value of counter*/
	public static void setCounterValue(long v){
		counter = v;
	}
}
