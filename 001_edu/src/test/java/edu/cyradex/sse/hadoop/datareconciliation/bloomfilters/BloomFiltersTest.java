/*
 * Unit tests for the counting, scalable and inverted Bloom filters. They cover membership, delete
 * and clear, and the growth of the scalable filter. They also cover recovery of differing pairs
 * from the inverted filter, and round trips through write and readFields into shells built with
 * other settings.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash.DefaultBloomFilterHash;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash.LeastCollisionHash;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.Test;

public class BloomFiltersTest {
	/**
	 * Raw 16-byte MD5 digests serve as the pair values.
	 */
	private static byte[] md5(String s) throws Exception {
		return MessageDigest.getInstance("MD5").digest(s.getBytes());
	}

	/**
	 * Serializes saved with write, reads it into empty with readFields, and returns empty so it
	 * can be checked against the original.
	 */
	private static <T extends BloomFilterBaseWritable> T reload(BloomFilterBaseWritable saved, T empty)
			throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		saved.write(new DataOutputStream(bytes));
		empty.readFields(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		return empty;
	}

	/** H-only and changed pairs inserted, T-only and changed pairs deleted. */
	private static InvertedBloomFilter invertedWithDifferences() throws Exception {
		InvertedBloomFilter ibf = new InvertedBloomFilter(new LeastCollisionHash(), 10, 100, 0.01, 128);
		ibf.insert(1, md5("one"));
		ibf.insert(2, md5("two"));
		ibf.insert(3, md5("three"));
		// Inserting and deleting the same pair cancels it, so key 2 is not recovered.
		ibf.delete(2, md5("two"));
		// Key 3 deleted with another digest leaves both versions: the inserted one on side 0 and
		// the deleted one on side 1.
		ibf.delete(3, md5("three changed"));
		ibf.delete(4, md5("four"));
		return ibf;
	}

	/**
	 * recover returns index 0 for pairs that were only inserted and index 1 for pairs that were
	 * only deleted, each keyed by primary key.
	 */
	private static void assertRecovered(Map<Long, byte[]>[] pairs) throws Exception {
		assertEquals(2, pairs[0].size());
		assertArrayEquals(md5("one"), pairs[0].get(1L));
		assertArrayEquals(md5("three"), pairs[0].get(3L));
		assertEquals(2, pairs[1].size());
		assertArrayEquals(md5("three changed"), pairs[1].get(3L));
		assertArrayEquals(md5("four"), pairs[1].get(4L));
	}

	@Test
	public void invertedRecoversEachSideAndCancelsEqualPairs() throws Exception {
		assertRecovered(invertedWithDifferences().recover());
	}

	/**
	 * The timeout turns a recovery that never ends into a failure.
	 */
	@Test(timeout = 10000)
	public void invertedStopsWhenNoCellHoldsOnePair() throws Exception {
		InvertedBloomFilter ibf = new InvertedBloomFilter(new DefaultBloomFilterHash(), 1, 1, 0.2, 128);
		assertFalse(ibf.exists(11, md5("11alice")));
		// 3 cells: what is left has counters of 1 or -1, but every such cell mixes pairs
		ibf.insert(11, md5("11alice"));
		ibf.insert(12, md5("12alice"));
		ibf.delete(13, md5("13bob"));
		try {
			ibf.recover();
			// recover must throw rather than return a partial result.
			fail("recover returned");
		} catch (Exception e) {
			assertEquals("recovery stopped: the cells with counter 1 or -1 mix several pairs", e.getMessage());
		}
	}

	@Test
	public void pairsKeepKeyAndValueApart() {
		CountingBloomFilter cbf = new CountingBloomFilter(new DefaultBloomFilterHash(), 50, 0.01);
		cbf.insert(1, "23".getBytes());
		assertTrue(cbf.exists(1, "23".getBytes()));
		// If key and value were simply joined as text, key 1 with "23" and key 12 with "3" would
		// both read "123"; the filter must tell them apart.
		assertFalse(cbf.exists(12, "3".getBytes()));
	}

	@Test
	public void countingDeleteRemovesOnlyThatRecord() {
		CountingBloomFilter cbf = new CountingBloomFilter(new DefaultBloomFilterHash(), 50, 0.01);
		cbf.insert("a");
		cbf.insert("b");
		assertTrue(cbf.exists("a"));
		// Deleting a lowers only its own counters, so b, which shares the filter, still tests
		// present.
		cbf.delete("a");
		assertFalse(cbf.exists("a"));
		assertTrue(cbf.exists("b"));
	}

	@Test
	public void countingClearForgetsRecordsAndCount() {
		CountingBloomFilter cbf = new CountingBloomFilter(new DefaultBloomFilterHash(), 50, 0.01);
		cbf.insert("a");
		cbf.clear();
		assertFalse(cbf.exists("a"));
		assertEquals(0, cbf.getnRecords());
	}

	@Test
	public void scalableExtendsPastItsCapability() {
		ScalableBloomFilter sbf = new ScalableBloomFilter(new DefaultBloomFilterHash(), 10, 0.01);
		long oneRow = sbf.memUsage();
		assertEquals(10, sbf.getCapability());
		// rows are added at 10 and at 30 records: 3 rows hold (2^3 - 1) * 10
		for (int i = 0; i < 31; i++)
			assertTrue(sbf.insert("record" + i));
		// Row capacities of 10, 20 and 40 give the 70 below, and the added rows push memory past
		// six first-size rows.
		assertTrue(sbf.memUsage() > 6 * oneRow);
		assertEquals(70, sbf.getCapability());
		// Growth must not lose earlier records: all 31 still test present.
		for (int i = 0; i < 31; i++)
			assertTrue("record" + i, sbf.exists("record" + i));
	}

	@Test
	public void scalableClearStartsAgainInTheSameRows() {
		ScalableBloomFilter sbf = new ScalableBloomFilter(new DefaultBloomFilterHash(), 10, 0.01);
		for (int i = 0; i < 10; i++)
			sbf.insert("record" + i);
		long before = sbf.memUsage();
		sbf.clear();
		sbf.insert("after clear");
		// clear keeps the rows already allocated, so one insert afterwards leaves memory exactly
		// as it was before.
		assertEquals(before, sbf.memUsage());
		assertFalse(sbf.exists("record0"));
	}

	@Test
	public void filtersReadBackWhatTheyWrote() throws Exception {
		CountingBloomFilter cbf = new CountingBloomFilter(new LeastCollisionHash(), 50, 0.01);
		// A capability of 2 with three records forces a second row, so the round trip covers more
		// than one row.
		ScalableBloomFilter sbf = new ScalableBloomFilter(new LeastCollisionHash(), 2, 0.01);
		for (String record : new String[] { "a", "b", "c" }) {
			cbf.insert(record);
			sbf.insert(record);
		}
		// the hash class comes back by name: the shells start with another hash or none
		CountingBloomFilter cbf2 = reload(cbf, new CountingBloomFilter(new DefaultBloomFilterHash()));
		ScalableBloomFilter sbf2 = reload(sbf, new ScalableBloomFilter());
		for (String record : new String[] { "a", "b", "c", "d" }) {
			assertEquals(record, cbf.exists(record), cbf2.exists(record));
			assertEquals(record, sbf.exists(record), sbf2.exists(record));
		}
		assertEquals(cbf.getCells(), cbf2.getCells());
		// A shell built with no arguments reads back the same cell count.
		assertEquals(cbf.getCells(), reload(cbf, new CountingBloomFilter()).getCells());
		assertEquals(sbf.memUsage(), sbf2.memUsage());

		// The shell's small sizes are replaced by what was written, so recovery matches the
		// original.
		InvertedBloomFilter ibf = reload(invertedWithDifferences(), new InvertedBloomFilter(
				new DefaultBloomFilterHash(), 1, 1, 0.5, 128));
		assertRecovered(ibf.recover());

		// 8-byte values
		InvertedBloomFilter narrow = new InvertedBloomFilter(new DefaultBloomFilterHash(), 10, 100, 0.01, 64);
		narrow.insert(1, "8 bytes!".getBytes());
		// Reloading into ibf, which already holds the 16-byte pairs, replaces them entirely, so
		// the 8-byte value comes back exactly.
		assertArrayEquals("8 bytes!".getBytes(), reload(narrow, ibf).recover()[0].get(1L));
	}

	@Test
	public void getInstanceBuildsTheNamedFilter() {
		String hash = DefaultBloomFilterHash.class.getName();
		assertTrue(BloomFilterBaseWritable.getInstance(CountingBloomFilter.class.getName(), hash, 50, 0.01) instanceof CountingBloomFilter);
		BloomFilterBaseWritable ibf = BloomFilterBaseWritable.getInstance(InvertedBloomFilter.class.getName(), hash, 5, 10, 0.01, 128);
		assertTrue(ibf instanceof InvertedBloomFilter);
		assertTrue(ibf.insert(1, new byte[16]));
		// An unknown filter class gives null instead of throwing.
		assertNull(BloomFilterBaseWritable.getInstance("no.such.Filter", hash, 50, 0.01));
	}
}
