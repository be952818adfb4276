/*
 * Builds filter objects once per task from the job configuration, then reuses them for each key by
 * clearing their state. For each key it fills the filters from the key's values, reconciles them
 * into two maps, joins those maps, and writes every joined map to the named output with the same
 * index. Time spent creating, reconciling and joining is added to counters, and the filters' extra
 * memory is reported once in setup. cleanup closes the named outputs and publishes the accumulated
 * status.
 */
package edu.cyradex.sse.hadoop.datareconciliation.ibf;

import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.BloomFilterBaseWritable;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.InvertedBloomFilter;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.bfopr.BloomFilterOperator;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.constants.BytesWritable;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces.IBloomFilter;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.interfaces.IJoin;
import edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.join.JoinBase;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Reducer;
import org.apache.hadoop.mapreduce.lib.output.MultipleOutputs;

public class IBFReducer extends
        Reducer<LongWritable, Text, LongWritable, Text> {
    /**
     * Holds one filter when the configured type is InvertedBloomFilter and two otherwise.
     */
    private BloomFilterBaseWritable[] bfs;
    private IBloomFilter bfOpr;
    private IJoin join = null;
    private String filterType;
    private String hashType;
    private int difference;
    private int nRecords;
    private float fpr;
    private int valBits;

    /**
     * The reconcile step must return at least two maps, because only entries 0 and 1 are passed to
     * the join.
     */
    private Map<Long, byte[]>[] rResult = null;
    private Map<Long, byte[]>[] jResult = null;
    private MultipleOutputs<LongWritable, Text> mos;
    /**
     * Gathers an entry for every key written during the whole task, and is only shown once, at
     * cleanup.
     */
    private String status = "";

    @Override
    public void reduce(LongWritable BFKey, Iterable<Text> values,
            Context context) throws IOException, InterruptedException {
        long unitTimeStart, unitDur;
        // The same operator serves every key in the task, so its state is cleared first to keep
        // one key's data out of the next.
        bfOpr.clear();
        try {
            unitTimeStart = System.currentTimeMillis();
            // The iterable that create returns takes the place of the original values and is what
            // reconciliate reads.
            values = bfOpr.create(values);
            unitDur = System.currentTimeMillis() - unitTimeStart;
            context.getCounter(IBFDriver.Timing.CREATE_TIME).increment(unitDur);

            unitTimeStart = System.currentTimeMillis();
            rResult = bfOpr.reconciliate(values);
            unitDur = System.currentTimeMillis() - unitTimeStart;
            context.getCounter(IBFDriver.Timing.RECON_TIME).increment(unitDur);
        } catch (Exception e) {
            System.err.append(e.getMessage());
            e.printStackTrace();
            // The key's filter could not be reconciled, so the task fails.
            throw new IOException(e);
        }
        unitTimeStart = System.currentTimeMillis();
        // The join sits outside the try blocks, so its exceptions propagate as they are.
        jResult = (Map<Long, byte[]>[]) join.Join(rResult[0], rResult[1]);
        unitDur = System.currentTimeMillis() - unitTimeStart;
        context.getCounter(IBFDriver.Timing.JOIN_TIME).increment(unitDur);

        try {
            String[] outputName = new String[] { "left", "middle", "right" };
            // Index i selects the output name as well, so a join result with more than three maps
            // causes an index error, which is rethrown as an IOException.
            for (int i = 0; i < jResult.length; ++i) {
                Iterator<Long> it = jResult[i].keySet().iterator();
                while (it.hasNext()) {
                    Long key = it.next();
                    byte[] bytes = jResult[i].get(key);
                    BytesWritable outVal = new BytesWritable(bytes);
                    // The base path "left/left" puts each named output's files in a subfolder that
                    // carries its name.
                    mos.write(outputName[i], new LongWritable(key),
                            new Text(outVal.toString()), outputName[i] + "/"
                                    + outputName[i]);
                    status += "OUTPUT " + outputName[i] + " KEY=" + key;
                }
            }
        } catch (Exception e) {
            System.err.append(e.getMessage());
            e.printStackTrace();
            throw new IOException(e);
        }

    }

    @Override
    protected void cleanup(Context context) throws IOException,
            InterruptedException {
        // Closing flushes and finishes every named-output file, and it has to happen before the
        // task ends.
        this.mos.close();
        context.setStatus(this.status);
        super.cleanup(context);
    }

    @Override
    protected void setup(Context context) throws IOException,
            InterruptedException {
        super.setup(context);
        Configuration conf = context.getConfiguration();
        filterType = conf.get("filter-types");
        hashType = conf.get("hash-types");
        // These defaults apply only when the driver did not set the key.
        difference = conf.getInt("filter-difference", 10);
        nRecords = conf.getInt("filter-nRecords", 100);
        fpr = conf.getFloat("filter-fpr", 0.02f);
        valBits = conf.getInt("filter-valBits", 16);

        mos = new MultipleOutputs<LongWritable, Text>(context);
        try {
            // The join class is fixed here and does not depend on the configuration.
            join = JoinBase
                    .getInstance("edu.cyradex.sse.hadoop.datareconciliation.bloomfilters.join.DeleteMiddleJoin");
            bfOpr = BloomFilterOperator.getInstance(filterType);
            // The stored value is a fully qualified class name, so it is compared with getName
            // rather than a simple name.
            if (filterType.equals(InvertedBloomFilter.class.getName())) {
                // The InvertedBloomFilter case also uses difference and valBits. The other branch
                // builds two filters from nRecords and fpr alone.
                bfs = new BloomFilterBaseWritable[1];
                bfs[0] = BloomFilterBaseWritable.getInstance(filterType,
                        hashType, difference, nRecords, fpr, valBits);
                // A failed creation is rethrown as an IOException by the catch below.
                if (bfs[0] == null) {
                    throw new InterruptedException(
                            "filter instanciation failed:BFKey="
                                    + context.getCurrentKey());

                }
                bfOpr.initialize(bfs);
            } else {
                bfs = new BloomFilterBaseWritable[2];
                bfs[0] = BloomFilterBaseWritable.getInstance(filterType,
                        hashType, nRecords, fpr);
                bfs[1] = BloomFilterBaseWritable.getInstance(filterType,
                        hashType, nRecords, fpr);
                bfOpr.initialize(bfs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        }
        // Reported after initialize, so the figure reflects the filters that were just created.
        context.getCounter(IBFDriver.ExMem.EX_MEM).increment(bfOpr.exMemory());
    }

}
