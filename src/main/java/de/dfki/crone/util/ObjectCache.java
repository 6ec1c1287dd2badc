package de.dfki.crone.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Cache with per-object expiry. m_tmRIPTime2IDs indexes IDs by expiry time so a daemon collector
 * drops expired ones from the lowest time up, every m_GCPollingTimeMS and after enough additions.
 */
public class ObjectCache {

  public static final long ETERNAL = Long.MAX_VALUE;

  int m_GCPollingTimeMS = 1023;
  
  private HashMap m_hsID2CachedObj = new HashMap();
  
  private int m_iforcedGCAfterAddedObjectCount;

  int m_iAddedObjectCountSinceGC = 0;

  /**
   * Must stay LinkedList: the collector casts each per-time collection to it.
   */
  MultiValueTreeMap m_tmRIPTime2IDs = new MultiValueTreeMap(LinkedList.class);
  
  private final CacheGarbageCollector m_cacheGarbageCollector;

  /**
   * A collection is also forced once this many objects were added since the last one; 1 or less
   * forces one on every add.
   */
  public ObjectCache(int iforcedGCAfterAddedObjectCount) {
    m_iforcedGCAfterAddedObjectCount = iforcedGCAfterAddedObjectCount;
    m_cacheGarbageCollector = new CacheGarbageCollector(this);
  }
  
  public synchronized CachedObject addObject(Object ID, Object object2cache, long lLifeTimeMs) {
    CachedObject newCachedObject = new CachedObject(ID, object2cache, lLifeTimeMs);
    // A zero lifetime object is returned but never stored, and any entry already cached under that
    // ID stays.
    if (newCachedObject.lifeTime == 0) {
      return newCachedObject;
    }
    // the collector starts with the first object, so a polling time set before it is kept
    if (m_cacheGarbageCollector.getState() == Thread.State.NEW) {
      m_cacheGarbageCollector.start();
    }
    // drop a previous entry with the same ID so no stale expiry entry remains
    deleteCachedObject(newCachedObject.ID);
    m_hsID2CachedObj.put(newCachedObject.ID, newCachedObject);
    m_tmRIPTime2IDs.put(new Long(newCachedObject.RIPTime), newCachedObject.ID);
    m_iAddedObjectCountSinceGC++;
    if (m_iAddedObjectCountSinceGC >= m_iforcedGCAfterAddedObjectCount) {
      m_cacheGarbageCollector.performGarbageCollection();
    }
    return newCachedObject;
  }


  public synchronized CachedObject deleteCachedObject(Object ID) {
    CachedObject cachedObject = (CachedObject) m_hsID2CachedObj.remove(ID);
    if (cachedObject == null) {
      return null;
    }
    m_tmRIPTime2IDs.removeValue(new Long(cachedObject.RIPTime), ID);
    return cachedObject;
  }

  public synchronized Collection getAllCachedObjectsWithMetadata() {
    // A copy, so the collector may remove entries while a caller iterates it.
    return new LinkedList(m_hsID2CachedObj.values());
  }
  
  public synchronized Object getCachedObject(Object ID) {
    CachedObject cachedObject = (CachedObject) m_hsID2CachedObj.get(ID);
    if (cachedObject == null) {
      return null;
    }
    return cachedObject.cachedObject;
  }

  public int getCachedObjectCount() {
    return m_hsID2CachedObj.size();
  }
  
  public synchronized CachedObject getCachedObjectWithMetadata(Object ID) {
    return (CachedObject) m_hsID2CachedObj.get(ID);
  }
  
  public int setGCPollingTime(int newGCPollingTimeMS) {
    int iOldPollingTime = m_GCPollingTimeMS;
    m_GCPollingTimeMS = newGCPollingTimeMS;
    return iOldPollingTime;
  }
  
  public class CachedObject {
    
    public Object cachedObject;    
    public final Object ID;    
    public long lifeTime;    
    public long RIPTime;    

    public CachedObject(Object ID, Object object2cache, long lifeTimeMs) {
      this.ID = ID;
      lifeTime = lifeTimeMs;
      RIPTime = System.currentTimeMillis() + lifeTimeMs;
      // overflow, e.g. for ETERNAL
      if (RIPTime < 0) {
        RIPTime = Long.MAX_VALUE;
      }
      cachedObject = object2cache;
    }
  }
  
  private static class CacheGarbageCollector extends Thread {

    public boolean bInterruptThread;
    final ObjectCache objectCache;

    public CacheGarbageCollector(ObjectCache cache) {
      objectCache = cache;
      bInterruptThread = false;
      setPriority(MIN_PRIORITY);
      setDaemon(true);
    }
    
    /**
     * Runs under the cache's lock, which addObject holds already, so both threads take the same
     * lock only.
     */
    public void performGarbageCollection() {
      long lCurrentTimeMillis = System.currentTimeMillis();
      boolean bKeyWasDeleted = true;
      while (bKeyWasDeleted && objectCache.m_tmRIPTime2IDs.size() > 0) {
        Long llLowestKey = (Long) objectCache.m_tmRIPTime2IDs.firstKey();
        // Strict comparison: an object survives until its RIPTime has passed, so Long.MAX_VALUE
        // never expires.
        if (llLowestKey.longValue() < lCurrentTimeMillis) {
          bKeyWasDeleted = true;
          LinkedList llObjectIds2Delete = (LinkedList) objectCache.m_tmRIPTime2IDs.get(llLowestKey);
          // deleteCachedObject shrinks this same list, so the index can skip IDs; the outer loop
          // revisits the key until removeValue drops it. This ends only if every indexed ID is in the
          // ID map under the same RIPTime.
          for (int i = 0; i < llObjectIds2Delete.size(); i++) {
            Object objectID2Delete = llObjectIds2Delete.get(i);
            objectCache.deleteCachedObject(objectID2Delete);
          }
        }
        else {
          bKeyWasDeleted = false;
        }
      }
      objectCache.m_iAddedObjectCountSinceGC = 0;
    }
    
    public void run() {
      try {
        while (!bInterruptThread) {
          sleep(objectCache.m_GCPollingTimeMS);
          synchronized (objectCache) {
            performGarbageCollection();
          }
        }
        if (bInterruptThread) {
          System.err.println("thread interrupt");
          return;
        }
      }
      catch (InterruptedException e) {
        System.err.println("thread interrupt exception");
        return;
      }
    }
  }
}
