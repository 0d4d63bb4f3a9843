/*
 * Records the SQL text and its typed bind arguments so they can be replayed later into any
 * SupportSQLiteProgram through bindTo. Arguments live in parallel arrays indexed from 1 to count,
 * with a type code per index that picks which array holds the value. Instances are recycled
 * through a static pool keyed by capacity: obtain reuses the smallest pooled instance that is
 * large enough or creates a new one, and release puts it back.
 */
package app.raldetix;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

public class RaldeTixArgs implements SupportSQLiteQuery, SupportSQLiteProgram {
    /**
     * Every access synchronizes on the pool itself.
     */
    static final TreeMap<Integer, RaldeTixArgs> pool = new TreeMap<>();
    final int capacity;
    private final int[] types;
    private volatile String sql;
    /**
     * Once the pool holds more than 15 entries, it drops the largest capacities until 10 remain.
     * For example, 16 entries means 6 are removed.
     */
    private static void trimPool() {
        if (pool.size() > 15) {
            int n = pool.size() - 10;
            Iterator<Integer> it = pool.descendingKeySet().iterator();
            while (n-- > 0) {
                it.next();
                it.remove();
            }
        }
    }

    public static RaldeTixArgs obtain(String sql, int n) {
        synchronized (pool) {
            // Takes the smallest capacity that is at least n. For example, with pooled capacities
            // 2, 5 and 8, asking for n=3 reuses the instance of capacity 5.
            Map.Entry<Integer, RaldeTixArgs> e = pool.ceilingEntry(n);
            if (e != null) {
                pool.remove(e.getKey());
                RaldeTixArgs q = e.getValue();
                q.init(sql, n);
                return q;
            }
        }
        RaldeTixArgs q = new RaldeTixArgs(n);
        q.init(sql, n);
        return q;
    }

    final long[] longs;
    final double[] doubles;
    final String[] strings;
    final byte[][] blobs;
    int count;

    private RaldeTixArgs(int capacity) {
        this.capacity = capacity;
        // The arrays get one extra slot because SQLite numbers its arguments from 1, so slot 0 is
        // never used.
        int limit = capacity + 1;
        types = new int[limit];
        longs = new long[limit];
        doubles = new double[limit];
        strings = new String[limit];
        blobs = new byte[limit][];
    }

    void init(String sql, int n) {
        this.sql = sql;
        this.count = n;
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        // Only indexes 1 to count are replayed. Any slot whose type matches none of the codes,
        // such as 0 in a freshly created array, binds nothing.
        for (int i = 1; i <= count; i++) {
            // type codes: 1 null, 2 long, 3 double, 4 string, 5 blob
            switch (types[i]) {
                case 1 -> program.bindNull(i);
                case 2 -> program.bindLong(i, longs[i]);
                case 3 -> program.bindDouble(i, doubles[i]);
                case 4 -> program.bindString(i, strings[i]);
                case 5 -> program.bindBlob(i, blobs[i]);
            }
        }
    }

    @Override
    public int getArgCount() {
        return count;
    }

    @Override
    public void close() {
    }

    /**
     * Every index becomes a null binding again.
     */
    @Override
    public void clearBindings() {
        // Only the reference arrays are emptied, because stale longs and doubles are ignored once
        // their type is 1.
        Arrays.fill(types, 1);
        Arrays.fill(strings, null);
        Arrays.fill(blobs, null);
    }

    @Override
    public void bindString(int n, String value) {
        types[n] = 4;
        strings[n] = value;
    }

    @Override
    public void bindDouble(int n, double value) {
        types[n] = 3;
        doubles[n] = value;
    }

    @Override
    public void bindLong(int n, long value) {
        types[n] = 2;
        longs[n] = value;
    }

    @Override
    public void bindBlob(int n, byte[] value) {
        types[n] = 5;
        blobs[n] = value;
    }

    @Override
    public void bindNull(int n) {
        types[n] = 1;
    }

    public void release() {
        synchronized (pool) {
            // Putting an instance under the same capacity as an existing entry replaces that
            // entry.
            pool.put(capacity, this);
            trimPool();
        }
    }
}
