/*
 * Runs IBFDriver end to end for each filter type on four records a side, checking the three
 * outputs and the CSV rows written beside the output folder. It also tests a recovery failure, too
 * few arguments and the range of IBFPartitioner.
 */
package edu.cyradex.sse.hadoop.datareconciliation.ibf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.util.ToolRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IBFDriverTest {
	// the MD5 of "1alice10" (db only), "5erin50" (h only), "3carol30" (db) and "3carol31" (h)
	private static final String DB_ONLY = "1\t48696ffc4cc224049247794f4e94c555\n";
	private static final String H_ONLY = "5\t2d2d7b67405b4479a5b8fa7f1bed7bb0\n";
	private static final String DB_CHANGED = "3\t62a239e9613b4046b351c31e9b5040db\n";
	private static final String H_CHANGED = "3\t2235546a0d1a50e3ca9ce046a3169014\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static void assertOutputs(File out, String left, String middle, String right) throws Exception {
		String[] expected = { left, middle, right }, names = { "left", "middle", "right" };
		for (int i = 0; i < 3; i++)
			assertEquals(expected[i], read(new File(out, names[i]).listFiles((dir, name) -> !name.startsWith("."))[0]));
	}

	/** Runs IBFDriver as test number 7 with 2 records a filter, and checks the CSV rows it appends. */
	private File run(String filterType, String hashType, long exMemory) throws Exception {
		File db = tmp.newFolder("db"), h = tmp.newFolder("h");
		// Keys 2 and 4 match on both sides, key 1 is db only, key 5 is h only and key 3 differs.
		Files.write(new File(db, "rows.txt").toPath(), "1,alice,10\n2|bob|20\n3,carol,30\n4,dave,40\n".getBytes());
		Files.write(new File(h, "rows.txt").toPath(), "2,bob,20\n3\tcarol\t31\n4,dave,40\n5,erin,50\n".getBytes());
		// Nested under tests, so the CSV files written at ../ land in that folder inside the
		// temporary root.
		File out = new File(tmp.getRoot(), "tests/out");

		// Thirteen arguments, the last being the test number that starts each CSV row.
		assertEquals(0, ToolRunner.run(new Configuration(), new IBFDriver(), new String[] { db.getPath(), h.getPath(),
				out.getPath() + "/", filterType, hashType, "2", "0.5", "0.01", "128", "MD5", "1", "2", "7" }));

		// Matches a date printed as weekday, month, day, time, zone and year.
		String date = "[A-Z][a-z]{2} [A-Z][a-z]{2} [ 0-9]\\d \\d\\d:\\d\\d:\\d\\d \\w+ \\d{4}";
		String exMemoryCsv = read(new File(out, "../exMemory.csv")), runTimeCsv = read(new File(out, "../runTime.csv"));
		// Each file holds its header and exactly one row, so a run appends a single row to each
		// file.
		assertTrue(exMemoryCsv, exMemoryCsv.matches("TestNo,ExtraMemory,FilterType,TIMESTAMP,\r\n7,"
				+ exMemory + "," + filterType + "," + date + ",\r\n"));
		assertTrue(runTimeCsv, runTimeCsv.matches("TestNo,CreateTime,ReconTime,JoinTime,FilterType,"
				+ "TIMESTAMP,\r\n7,\\d+,\\d+,\\d+," + filterType + "," + date + ",\r\n"));
		// Returned so the caller can check the left, middle and right folders.
		return out;
	}

	@Test
	public void invertedFilterRecoversTheDifferences() throws Exception {
		// the h side is inserted and the db side deleted, so h-only pairs come back on the left
		assertOutputs(run("InvertedBloomFilter", "LeastCollisionHash", 528), H_ONLY, DB_CHANGED, DB_ONLY);
	}

	@Test
	public void countingFilterFindsTheDifferences() throws Exception {
		// The counting and scalable filters report db-only pairs on the left and the h digest for
		// changed keys, the reverse of the inverted filter.
		assertOutputs(run("CountingBloomFilter", "LeastDurationHash", 192), DB_ONLY, H_CHANGED, H_ONLY);
	}

	@Test
	public void scalableFilterFindsTheDifferences() throws Exception {
		assertOutputs(run("ScalableBloomFilter", "DefaultBloomFilterHash", 10), DB_ONLY, H_CHANGED, H_ONLY);
	}

	/**
	 * The timeout fails the test if recovery keeps looping instead of stopping.
	 */
	@Test(timeout = 60000)
	public void aFilterThatCannotBeRecoveredFailsTheRun() throws Exception {
		File db = tmp.newFolder("db"), h = tmp.newFolder("h");
		Files.write(new File(db, "rows.txt").toPath(), "1,alice\n13,bob\n".getBytes());
		Files.write(new File(h, "rows.txt").toPath(), "11,alice\n12,alice\n".getBytes());
		File out = new File(tmp.getRoot(), "tests/out");

		// keys 1 and 11-13 fall in two filters of 3 cells; the second one's cells each mix pairs
		assertEquals(1, ToolRunner.run(new Configuration(), new IBFDriver(), new String[] { db.getPath(), h.getPath(),
				out.getPath() + "/", "InvertedBloomFilter", "DefaultBloomFilterHash", "10", "0.1", "0.2", "128", "MD5",
				"1", "1", "8" }));
		// A failed recovery writes no exMemory file.
		assertFalse(new File(out, "../exMemory.csv").exists());
	}

	@Test
	public void fewerThanThirteenArgumentsFail() {
		try {
			// Too few arguments make run throw rather than return an exit code.
			ToolRunner.run(new Configuration(), new IBFDriver(), "a b c d e f g h i j k l".split(" "));
			fail("IBFDriver ran with 12 arguments");
		} catch (Exception e) {
			assertEquals("Arguments not completed.", e.getMessage());
		}
	}

	@Test
	public void everyKeyGetsAPartitionInRange() {
		// Negative, beyond-int and maximum keys must each land in 0 to 3.
		for (long key : new long[] { 0, 7, -7, 2147483649L, Long.MAX_VALUE }) {
			int partition = new IBFPartitioner().getPartition(new LongWritable(key), null, 4);
			assertTrue(key + " -> " + partition, partition >= 0 && partition < 4);
		}
	}
}
