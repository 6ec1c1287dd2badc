package de.dfki.crone.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A HashMap in which each key maps to a collection of values, created per key from the class
 * given to the constructor; see {@link MultiValueTreeMap}.
 */
public class MultiValueHashMap extends HashMap {

  private static final long serialVersionUID = 4102836618526713285L;

  private Class m_valueCollectionType;

  public MultiValueHashMap(Class valueCollectionType) {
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
        colValue = (Collection) m_valueCollectionType.newInstance();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      super.put(key, colValue);
    }
    return colValue;
  }

  /**
   * Removes every occurrence of the value under the key and drops the key once its collection is
   * empty. Returns the value if anything was removed, else null.
   */
  public Object remove_2(Object key, Object value) {
    Collection colValues = (Collection) get(key);
    if (colValues == null) {
      return null;
    }
    boolean bColHasChanged = false;
    while (colValues.remove(value)) {
      bColHasChanged = true;
    }
    if (colValues.size() == 0) {
      remove(key);
    }
    return bColHasChanged ? value : null;
  }

  public boolean remove(Object key, Collection values2Delete) {
    Iterator itValues2Delete = values2Delete.iterator();
    boolean bValuesModified = false;
    while (itValues2Delete.hasNext()) {
      if (remove_2(key, itValues2Delete.next()) != null) {
        bValuesModified = true;
      }
    }
    return bValuesModified;
  }

  /**
   * A flattened copy of all keys' values; changing it does not touch the map.
   */
  public Collection values() {
    Collection col2Return = new LinkedList();
    Iterator itValues = super.values().iterator();
    while (itValues.hasNext()) {
      col2Return.addAll((Collection) itValues.next());
    }
    return col2Return;
  }

}
