/*
 * Runs JoinDriver end to end through ToolRunner on a db folder and an h folder, checking the left,
 * right and middle outputs and the exit code. It then checks that JoinPartitioner keeps every key
 * in range.
 */
package edu.cyradex.sse.hadoop.datareconciliation.job.basicjoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.util.ToolRunner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicJoinTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String read(File folder) throws Exception {
		// Skips dot-named files such as Hadoop's local checksum files.
		return new String(Files.readAllBytes(folder.listFiles((dir, name) -> !name.startsWith("."))[0].toPath()));
	}

	@Test
	public void joinDriverSplitsTheTwoFolders() throws Exception {
		File db = tmp.newFolder("db"), h = tmp.newFolder("h");
		// Mixed separators exercise the mapper's split; key 2 is identical on both sides and so
		// appears in no output.
		Files.write(new File(db, "rows.txt").toPath(), "1,alice,10\n2|bob|20\n3,carol,30\n".getBytes());
		Files.write(new File(h, "rows.txt").toPath(), "2,bob,20\n3\tcarol\t31\n5,erin,50\n".getBytes());
		String out = tmp.getRoot() + "/out";

		assertEquals(0, ToolRunner.run(new Configuration(), new JoinDriver(),
				new String[] { db.getPath(), h.getPath(), out, "MD5", "2" }));

		// the digests are the MD5 of "1alice10", "5erin50", "3carol30" and "3carol31"
		assertEquals("1\t48696ffc4cc224049247794f4e94c555\n", read(new File(out, "left")));
		assertEquals("5\t2d2d7b67405b4479a5b8fa7f1bed7bb0\n", read(new File(out, "right")));
		// Either digest of key 3 is accepted, since the test does not fix which side's value
		// middle keeps.
		assertTrue(Arrays.asList("3\t62a239e9613b4046b351c31e9b5040db\n", "3\t2235546a0d1a50e3ca9ce046a3169014\n")
				.contains(read(new File(out, "middle"))));

		// a key that is not a number fails the job
		Files.write(new File(db, "rows.txt").toPath(), "x,alice,10\n".getBytes());
		assertEquals(1, ToolRunner.run(new Configuration(), new JoinDriver(),
				new String[] { db.getPath(), h.getPath(), out, "MD5", "2" }));
	}

	@Test
	public void everyKeyGetsAPartitionInRange() {
		// Negative keys, keys beyond int range and Long.MAX_VALUE must all land in 0 to 3.
		for (long key : new long[] { 0, 7, -7, 2147483649L, Long.MAX_VALUE }) {
			int partition = new JoinPartitioner().getPartition(new LongWritable(key), null, 4);
			assertTrue(key + " -> " + partition, partition >= 0 && partition < 4);
		}
	}
}
