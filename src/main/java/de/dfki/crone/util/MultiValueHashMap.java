package de.dfki.crone.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A hash map in which each key maps to a collection of values, created per key from the class
 * given to the constructor; see {@link MultiValueTreeMap}. It keeps its keys in insertion order like
 * the {@link MultiValueLinkedHashMap} it extends, and its values() flattens all keys' values.
 */
public class MultiValueHashMap extends MultiValueLinkedHashMap {

  private static final long serialVersionUID = 4102836618526713285L;

  public MultiValueHashMap(Class valueCollectionType) {
    super(valueCollectionType);
  }

  /**
   * Returns true if at least one listed value was found under the key. Each value goes through
   * removeValue, so all of its occurrences are removed and the key is dropped once its collection
   * is empty.
   */
  public boolean remove(Object key, Collection values2Delete) {
    Iterator itValues2Delete = values2Delete.iterator();
    boolean bValuesModified = false;
    while (itValues2Delete.hasNext()) {
      if (removeValue(key, itValues2Delete.next()) != null) {
        bValuesModified = true;
      }
    }
    return bValuesModified;
  }

  /**
   * A flattened copy of all keys' values; changing it does not touch the map.
   */
  public Collection values() {
    // A LinkedList keeps the keys' order and each collection's own order, and keeps values that
    // occur under several keys once per key.
    Collection col2Return = new LinkedList();
    Iterator itValues = super.values().iterator();
    while (itValues.hasNext()) {
      col2Return.addAll((Collection) itValues.next());
    }
    return col2Return;
  }

}
