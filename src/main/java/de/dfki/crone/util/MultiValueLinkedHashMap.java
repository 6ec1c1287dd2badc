package de.dfki.crone.util;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * A LinkedHashMap, keeping the keys in insertion order, in which each key maps to a collection of
 * values, created per key from the class given to the constructor; see {@link MultiValueTreeMap}.
 */
public class MultiValueLinkedHashMap extends LinkedHashMap {

  private static final long serialVersionUID = 7361519420385017628L;

  private Class m_valueCollectionType;

  public MultiValueLinkedHashMap(Class valueCollectionType) {
    m_valueCollectionType = valueCollectionType;
  }

  /**
   * Adds the value to the key's collection; returns the value itself when the collection
   * rejects it, else null.
   */
  public Object put(Object key, Object value) {
    return getCollection(key).add(value) ? null : value;
  }

  public Object putAll(Object key, Collection values) {
    return getCollection(key).addAll(values) ? null : values;
  }

  private Collection getCollection(Object key) {
    Collection colValue = (Collection) get(key);
    if (colValue == null) {
      try {
        // Any failure to create or cast the collection, such as a type without a public
        // no-argument constructor, is rethrown as an IllegalStateException.
        colValue = (Collection) m_valueCollectionType.newInstance();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      // super.put is needed here, because this class's put adds to a key's collection instead of
      // mapping the key.
      super.put(key, colValue);
    }
    return colValue;
  }

  public Collection getValues(Object key) {
    return (Collection) get(key);
  }

  public int keySize() {
    return size();
  }

  /**
   * Removes every occurrence of the value under the key and drops the key once its collection is
   * empty. Returns the value if anything was removed, else null.
   */
  public Object removeValue(Object key, Object value) {
    Collection colValues = (Collection) get(key);
    if (colValues == null) {
      return null;
    }
    boolean bColHasChanged = false;
    // Collection.remove drops one occurrence per call, so the loop repeats until none is left; a
    // list holding the value twice needs two calls.
    while (colValues.remove(value)) {
      bColHasChanged = true;
    }
    if (colValues.size() == 0) {
      remove(key);
    }
    return bColHasChanged ? value : null;
  }

}
