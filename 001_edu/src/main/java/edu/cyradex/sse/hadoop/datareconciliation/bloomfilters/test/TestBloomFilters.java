/*
 * Exercises an InvertedBloomFilter from the command line: each line of one file is inserted, each
 * line of a second file is deleted, and recover then yields maps whose first two are printed as
 * key and value pairs. Each line's first field is the long key, and the MD5 of all its fields run
 * together is the value. Any error is printed and ends the run.
 */
package edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.test;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.InvertedBloomFilter;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.constants.BytesWritable;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.hash.DefaultBloomFilterHash;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;

public class TestBloomFilters {

	public static void main(String[] args) {
		InvertedBloomFilter bfbase = new InvertedBloomFilter(new DefaultBloomFilterHash(), 42, 192,0.01);
	
		String record = "";
		long pk = 0;
		
		try {
			FileInputStream fstream = new FileInputStream("/home/hadoop/TestPrograms/inputHadoop/input.txt");
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			
			while ((strLine = br.readLine()) != null)   {
				record = "";
				// Inside a character class the pipe is literal, so tab, pipe and comma all split;
				// a first field that is not a decimal long makes parseLong throw, which the catch
				// below prints.
				String[] splits = strLine.split("[\t|,]");
				pk = Long.parseLong(splits[0], 10);
				// Fields are joined without separators, so "1,ab" and "1,a,b" both become "1ab"
				// and hash to the same 16-byte digest.
				for (String i1 : splits) {
					record += i1;
				}
				
				// A fresh MD5 instance per line keeps one line's bytes from leaking into the next
				// digest.
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(record.getBytes());
				byte[] by = md.digest();
				
				bfbase.insert(pk, by);
			}
			//Close the input stream
			in.close();
						
			fstream = new FileInputStream("/home/hadoop/TestPrograms/inputTD/input1.txt");
			// Get the object of DataInputStream
			in = new DataInputStream(fstream);
			br = new BufferedReader(new InputStreamReader(in));
			
			while ((strLine = br.readLine()) != null)   {
				record = "";
				String[] splits = strLine.split("[\t|,]");
				pk = Long.parseLong(splits[0], 10);
				for (String i1 : splits) {
					record += i1;
				}
				
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(record.getBytes());
				byte[] by = md.digest();
				
				// Delete takes the same key and digest form as insert, so a line present in both
				// files gives the same pair to both calls.
				bfbase.delete(pk, by);
			}
			//Close the input stream
			in.close();
			
			
			Map[] maps = bfbase.recover();
			Set<Long> keySet = maps[0].keySet();
			for(Long iKey:keySet )
			{
				BytesWritable strOutputVal =new BytesWritable((byte[]) maps[0].get(iKey));
				System.out.println(iKey + "\t" + strOutputVal);
			}
			// A blank line separates the first map's pairs from the second's.
			System.out.println();
			
			keySet = maps[1].keySet();
			for(Long iKey:keySet )
			{
				BytesWritable strOutputVal = new BytesWritable((byte[]) maps[1].get(iKey));
				System.out.println(iKey + "\t" + strOutputVal);
			}
			
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

}
