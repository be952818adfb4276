/*
 * Captures what IHashGenerBigInteger.main prints and compares all five lines exactly.
 */
package edu.cyradex.sse.hadoop.datareconciliation.hashgeneration.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class IHashGenerBigIntegerTest {

	@Test
	public void printsTheMD5OfXiAndItsNumbers() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			IHashGenerBigInteger.main(new String[0]);
		} finally {
			// Restored in finally so that a throwing main does not leave output redirected for
			// later tests.
			System.setOut(out);
		}
		assertEquals(String.format("0%n48038396025285290%nd88468fb83a6d5675fcd2bdcb8fa57bf%n"
				+ "287800759572480222391892122332963690431%n6903222030825052095%n"), printed.toString());
	}
}
