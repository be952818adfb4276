/*
 * Appends one row to a text file, writing each value followed by a comma and ending the row with
 * CRLF, so {a,b} writes "a,b,\r\n". When the file is new, the header p is written first in the
 * same way. An existing file is opened with append, which the filesystem must support.
 */
package edu.cyradex.sse.hadoop.datareconciliation.utility;

import java.io.IOException;

import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * Write data to the one-dimensional text file <br>
*/
public class Write2TextFile{
        public static void write(FileSystem fs, Path path, String[] p, String[] val) throws IOException {  
                FSDataOutputStream out = null;
                if (fs.exists(path)) {
                        out = fs.append(path);
                } else {
                        out = fs.create(path, true);
                        // write headline
                        if (p != null) {
                                for (String s : p)
                                        out.writeBytes(s + ",");
                                out.writeBytes("\r\n");
                        }
                }
               
                if (out == null) {
                        throw new IOException("create file failed: " + path.toString());
                }
               
                for (String s : val) {
                        out.writeBytes(s + ",");
                }
                out.writeBytes("\r\n");
               
                // The stream is closed on every call, so each row costs one open and one close.
                out.close();
        }
}
