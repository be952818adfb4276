/*
 * Appends two rows through Write2TextFile and checks that the header appears once, that each field
 * is followed by a comma, and that each row ends with CRLF.
 */
package edu.cyradex.sse.hadoop.datareconciliation.utility;

import static org.junit.Assert.assertEquals;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.RawLocalFileSystem;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Write2TextFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void appendsRowsUnderOneHeader() throws Exception {
		// The raw local file system writes no checksum files beside the target.
		RawLocalFileSystem fs = new RawLocalFileSystem();
		fs.initialize(URI.create("file:///"), new Configuration());
		String file = tmp.getRoot() + "/runTime.csv";
		String[] header = { "TestNo", "CreateTime" };

		Write2TextFile.write(fs, new Path(file), header, new String[] { "1", "12" });
		// The file now exists, so this call adds only its row.
		Write2TextFile.write(fs, new Path(file), header, new String[] { "2", "34" });

		assertEquals("TestNo,CreateTime,\r\n1,12,\r\n2,34,\r\n", new String(Files.readAllBytes(Paths.get(file))));
	}
}
