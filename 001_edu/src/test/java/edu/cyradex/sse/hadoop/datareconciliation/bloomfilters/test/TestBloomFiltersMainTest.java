/*
 * Runs TestBloomFilters.main on two small input files under a fixed folder and checks what it
 * prints. The output is the first side's differing pairs, a blank line, then the second side's,
 * with key 2, identical in both, left out.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class TestBloomFiltersMainTest {
	private static final File PROGRAMS = new File("/home/hadoop/TestPrograms");
	/**
	 * Kept so the real standard output is restored after each test.
	 */
	private final PrintStream out = System.out;

	/** Removes the input files, then each folder on their paths that is left empty. */
	@After
	public void removeInputs() {
		System.setOut(out);
		for (String path : new String[] { "inputHadoop/input.txt", "inputTD/input1.txt", "inputHadoop", "inputTD" })
			new File(PROGRAMS, path).delete();
		// File.delete fails on a folder that is not empty, so folders holding other files survive.
		PROGRAMS.delete();
		PROGRAMS.getParentFile().delete();
	}

	private static void write(String path, String rows) throws Exception {
		File file = new File(PROGRAMS, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), rows.getBytes());
	}

	@Test
	public void printsThePairsOfEachSide() throws Exception {
		write("inputHadoop/input.txt", "1,alice,10\n2,bob,20\n3,carol,30\n");
		write("inputTD/input1.txt", "2,bob,20\n3,carol,31\n5,erin,50\n");
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush puts every println in the buffer before the buffer is read.
		System.setOut(new PrintStream(printed, true));

		TestBloomFilters.main(new String[0]);

		// the MD5 of "1alice10", "3carol30", then of "3carol31" and "5erin50"
		assertEquals(String.format("1\t48696ffc4cc224049247794f4e94c555%n3\t62a239e9613b4046b351c31e9b5040db%n%n"
				+ "3\t2235546a0d1a50e3ca9ce046a3169014%n5\t2d2d7b67405b4479a5b8fa7f1bed7bb0%n"), printed.toString());
	}
}
