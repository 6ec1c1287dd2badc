/*
 * JUnit tests for ObjectCache that fill a fresh cache with Integer keys and string values and
 * check lookup, deletion, counting, metadata entries, and expiry driven by the background
 * collector's polling interval. Each test builds its own cache, so no state is shared between
 * tests. The timing tests rely on sleeps and pass only if the collector runs close to its set
 * interval.
 */
package de.dfki.crone.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import junit.framework.TestCase;

public class ObjectCacheTest extends TestCase {
    public void testAddObject() {
        ObjectCache cache = new ObjectCache(100);
        cache.addObject(new Integer(1), "blubber1", Long.MAX_VALUE);
        cache.addObject(new Integer(2), "blubber2", Long.MAX_VALUE);
        cache.addObject(new Integer(3), "blubber3", Long.MAX_VALUE);
        assertTrue(cache.getAllCachedObjectsWithMetadata().size() == 3);

        String strValue = (String) cache.getCachedObject(new Integer(1));
        assertTrue(strValue.equals("blubber1"));
        strValue = (String) cache.getCachedObject(new Integer(2));
        assertTrue(strValue.equals("blubber2"));
        strValue = (String) cache.getCachedObject(new Integer(3));
        assertTrue(strValue.equals("blubber3"));
    }

    public void testDeleteCachedObject() {
        ObjectCache cache = new ObjectCache(100);
        cache.addObject(new Integer(1), "blubber1", Long.MAX_VALUE);
        cache.addObject(new Integer(2), "blubber2", Long.MAX_VALUE);
        cache.addObject(new Integer(3), "blubber3", Long.MAX_VALUE);
        cache.deleteCachedObject(new Integer(2));
        assertTrue(cache.getAllCachedObjectsWithMetadata().size() == 2);

        String strValue = (String) cache.getCachedObject(new Integer(1));
        assertTrue(strValue.equals("blubber1"));
        strValue = (String) cache.getCachedObject(new Integer(2));
        assertTrue(strValue == null);
        strValue = (String) cache.getCachedObject(new Integer(3));
        assertTrue(strValue.equals("blubber3"));
    }

    public void testGetAllCachedObjectsWithMetadata() {
        ObjectCache cache = new ObjectCache(100);
        HashSet hsAllValues = new HashSet();
        // addObject returns the metadata entry it stored; collecting those entries lets the loop
        // below check that the cache hands back exactly the entries it created.
        hsAllValues.add(cache.addObject(new Integer(1), "blubber1", Long.MAX_VALUE));
        hsAllValues.add(cache.addObject(new Integer(2), "blubber2", Long.MAX_VALUE));
        hsAllValues.add(cache.addObject(new Integer(3), "blubber3", Long.MAX_VALUE));
        Collection colAllCached = cache.getAllCachedObjectsWithMetadata();
        assertTrue(colAllCached.size() == 3);

        ObjectCache.CachedObject cachedObj;
        for (Iterator itAllCached = colAllCached.iterator(); itAllCached.hasNext(); ) {
            cachedObj = (ObjectCache.CachedObject) itAllCached.next();
            assertTrue(cachedObj.lifeTime == Long.MAX_VALUE);
            assertTrue(hsAllValues.contains(cachedObj));
            // Removing each matched entry means a duplicate in the returned collection would fail
            // the contains check on its second appearance.
            hsAllValues.remove(cachedObj);
        }
    }

    public void testGetCachedObject() {
        ObjectCache cache = new ObjectCache(100);
        cache.addObject(new Integer(1), "blubber1", Long.MAX_VALUE);
        cache.addObject(new Integer(2), "blubber2", Long.MAX_VALUE);
        cache.addObject(new Integer(3), "blubber3", Long.MAX_VALUE);
        assertTrue(cache.getAllCachedObjectsWithMetadata().size() == 3);

        String strValue = (String) cache.getCachedObject(new Integer(1));
        assertTrue(strValue.equals("blubber1"));
        strValue = (String) cache.getCachedObject(new Integer(2));
        assertTrue(strValue.equals("blubber2"));
        strValue = (String) cache.getCachedObject(new Integer(3));
        assertTrue(strValue.equals("blubber3"));
    }

    public void testGetCachedObjectCount() {
        ObjectCache cache = new ObjectCache(100);
        cache.addObject(new Integer(1), "blubber1", Long.MAX_VALUE);
        cache.addObject(new Integer(2), "blubber2", Long.MAX_VALUE);
        cache.addObject(new Integer(3), "blubber3", Long.MAX_VALUE);
        assertTrue(cache.getCachedObjectCount() == 3);
    }

    public void testGetCachedObjectWithMetadata() {
        ObjectCache cache = new ObjectCache(100);
        cache.addObject(new Integer(1), "blubber1", Long.MAX_VALUE);
        // A finite lifetime that differs from the other two entries shows that the lookup for key
        // 2 returns that key's own entry.
        cache.addObject(new Integer(2), "blubber2", 1000000L);
        cache.addObject(new Integer(3), "blubber3", Long.MAX_VALUE);

        ObjectCache.CachedObject cachedObj = cache.getCachedObjectWithMetadata(new Integer(2));
        assertTrue(cachedObj.lifeTime == 1000000L);
        assertTrue(cachedObj.cachedObject.toString().equals("blubber2"));
    }

    public void testSetGCPollingTime() throws InterruptedException {
        ObjectCache cache = new ObjectCache(100);
        // With a 5000 ms polling interval and a 1000 ms lifetime, key 2 has expired by the 4000 ms
        // check yet is still expected back, so the test expects expired entries to be dropped only
        // when the collector runs; by 6000 ms a collector pass is expected to have removed it.
        cache.setGCPollingTime(5000);
        cache.addObject(new Integer(1), "blubber1", Long.MAX_VALUE);
        cache.addObject(new Integer(2), "blubber2", 1000L);

        Thread.sleep(4000L);
        String strValue = (String) cache.getCachedObject(new Integer(1));
        assertTrue(strValue.equals("blubber1"));
        strValue = (String) cache.getCachedObject(new Integer(2));
        assertTrue(strValue.equals("blubber2"));

        Thread.sleep(2000L);
        strValue = (String) cache.getCachedObject(new Integer(1));
        assertTrue(strValue.equals("blubber1"));
        strValue = (String) cache.getCachedObject(new Integer(2));
        assertTrue(strValue == null);
    }

    /**
     * The collector runs beside other threads: one that adds and forces collections, and one that
     * iterates the cached objects while expired ones are dropped.
     */
    public void testCollectorBesideOtherThreads() throws Exception {
        final ObjectCache cache = new ObjectCache(1);
        // The collector wakes every millisecond while entries with a 1 ms lifetime pour in, so
        // removals and additions overlap as often as possible.
        cache.setGCPollingTime(1);
        Thread adder = new Thread() {
            public void run() {
                for (int i = 0; i < 20000; i++) {
                    cache.addObject(new Integer(i), "blubber", 1L);
                }
            }
        };
        // A daemon adder that stays stuck cannot keep the JVM alive after the test fails; join
        // waits at most 20 s before the assertion checks that the adder finished.
        adder.setDaemon(true);
        adder.start();
        adder.join(20000L);
        assertFalse("adding beside the collector must not block", adder.isAlive());

        ObjectCache iteratedCache = new ObjectCache(100);
        iteratedCache.setGCPollingTime(10);
        iteratedCache.addObject(new Integer(1), "blubber1", Long.MAX_VALUE);
        // Two entries expire after 50 ms while a collector polls every 10 ms, so during the 500 ms
        // sleep both are removed and only key 1 is left.
        iteratedCache.addObject(new Integer(2), "blubber2", 50L);
        iteratedCache.addObject(new Integer(3), "blubber3", 50L);
        // The iterator is taken before the collector removes anything; the two further next calls
        // after the count drops to one are expected neither to throw nor to run out, so the
        // collection handed out must keep all three entries despite later removals.
        Iterator itAllCached = iteratedCache.getAllCachedObjectsWithMetadata().iterator();
        itAllCached.next();
        Thread.sleep(500L);
        assertEquals(1, iteratedCache.getCachedObjectCount());
        itAllCached.next();
        itAllCached.next();
    }
}
