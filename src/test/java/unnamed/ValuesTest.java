/*
 * Checks the program's value types through their public calls: range views of a wrapped sorted map
 * write through to the backing map and stay live over it, a result callback turns cancelled,
 * successful and failed outcomes into its output, and smaller cases cover a transforming iterator,
 * a profile level and a config exception.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class ValuesTest {
    @Test public void sortedMapViews() {
        var base = new TreeMap(Map.of(1, "a", 3, "c", 5, "e"));
        var m = new WrappedSortedMap(null, base);
        assertEquals(List.of(1, 5), List.of(m.firstKey(), m.lastKey()));
        m.subMap(2, 6).put(4, "d");
        m.tailMap(5).remove(5);
        var head = m.headMap(3);
        // Added after head was taken, yet head.keySet() below holds 0: the views read the backing
        // map live instead of copying it.
        base.put(0, "z");
        assertEquals(Set.of(0, 1), head.keySet());
        assertEquals(Set.of(0, 1, 3, 4), base.keySet());
        assertSame(m.keySet(), m.keySet());
    }

    static Outcome run(int mode, Fetcher f, Outcome in) {
        var out = new Outcome();
        new ResultCallback(f, out, mode).onResult(in);
        return out;
    }

    @Test public void resultCallback() {
        Outcome in = new Outcome(), stop = new Outcome();
        in.succeed("v");
        stop.cancel();
        assertTrue(run(0, null, stop).cancelled); // null: nothing may be fetched
        assertEquals("v!", run(0, o -> o.result + "!", in).result);
        var io = new java.io.IOException();
        // The IOException inside the FetchException comes out unwrapped; the Error case below
        // keeps the FetchException itself.
        assertSame(io, run(0, o -> { throw new FetchException(io); }, in).error);
        var other = new FetchException(new Error());
        assertSame(other, run(0, o -> { throw other; }, in).error);
        assertEquals("v", run(1, null, in).result);
    }

    @Test public void iteratorProfileConfig() {
        var it = new TransformingIterator(List.of(1).iterator()) {
            public Object transform(Object e) { return (Integer) e * 10; }
        };
        assertEquals(10, it.next());
        assertEquals(16, new ProfileHolder(0, 42).profileLevel());
        assertThrows(NullPointerException.class, () -> new ConfigException("m", null));
    }
}
