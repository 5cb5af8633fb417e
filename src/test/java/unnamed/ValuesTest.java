package unnamed;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.*;
import org.junit.Test;

public class ValuesTest {
    @Test public void sortedMapViewsShareTheMap() {
        TreeMap base = new TreeMap(Map.of(1, "a", 3, "c", 5, "e"));
        WrappedSortedMap m = new WrappedSortedMap(null, base);
        assertEquals(List.of(1, 5), List.of(m.firstKey(), m.lastKey()));
        m.subMap(2, 6).put(4, "d");
        m.tailMap(5).remove(5);
        SortedMap head = m.headMap(3);
        base.put(0, "z");
        assertEquals(List.of(0, 1), new ArrayList(head.keySet()));
        assertSame(m.keySet(), m.keySet());
        ((SortedSet) m.keySet()).tailSet(3).remove(3);
        assertEquals(List.of(0, 1, 4), new ArrayList(base.keySet()));
    }

    static Outcome run(int mode, Fetcher f, Outcome in) {
        Outcome out = new Outcome();
        new ResultCallback(f, out, mode).onResult(in);
        return out;
    }

    @Test public void resultCallbackCompletesItsOutcome() {
        Outcome in = new Outcome(), stop = new Outcome(), failed = new Outcome();
        IOException io = new IOException();
        in.succeed("v");
        stop.cancel();
        failed.fail(io);
        Fetcher never = o -> { throw new AssertionError(); };
        assertTrue(run(0, never, stop).cancelled);
        assertEquals("v!", run(0, o -> o.result + "!", in).result);
        assertSame(io, run(0, o -> { throw new FetchException(io); }, in).error);
        FetchException other = new FetchException(new Error());
        assertSame(other, run(0, o -> { throw other; }, in).error);
        assertEquals("v", run(1, never, in).result);
        assertTrue(run(1, never, stop).cancelled);
        assertSame(io, run(1, never, failed).error);
    }

    @Test public void iteratorProfileAndChecks() {
        List src = new ArrayList(List.of(1, 2));
        Iterator it = new TransformingIterator(src.iterator()) {
            public Object transform(Object e) { return (Integer) e * 10; }
        };
        assertEquals(10, it.next());
        it.remove();
        assertEquals(List.of(2), src);
        int[] in = {2, 5, 29, 42, 22, 23, 7}, out = {10, 11, 12, 16, 1 << 30, 15, 0};
        for (int i = 0; i < in.length; i++) assertEquals(out[i], new ProfileHolder(0, in[i]).profileLevel());
        assertThrows(NullPointerException.class, () -> new ConfigException("m", null));
    }
}
