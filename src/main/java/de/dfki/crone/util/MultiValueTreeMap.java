/*
 * Maps each sorted key to a collection of values, so one key can hold many values. Each key's
 * collection is created on its first insertion from the class passed to the constructor. A counter
 * of all stored values is kept beside the key count that size() reports, and every add and remove
 * method adjusts it. getValues returns the stored collection itself, so changes made through it
 * bypass that counter.
 */
package de.dfki.crone.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MultiValueTreeMap extends TreeMap {

  private static final long serialVersionUID = 3256726169289372208L;
  
  private int m_iValueCount = 0;
  
  /**
   * Instantiated with its no-argument constructor for each new key and cast to Collection; a list
   * keeps duplicates, while a Set type rejects them.
   */
  private Class m_valueCollectionType;

  public MultiValueTreeMap(Class valueCollectionType) {
    m_valueCollectionType = valueCollectionType;
  }
  
  public boolean containsValue(Object value){
    Set entries = entrySet();
    Iterator itEntries = entries.iterator();
    Map.Entry entry;
    while (itEntries.hasNext()) {
      entry = (Map.Entry) itEntries.next();
      Collection colValue = (Collection) entry.getValue();
      if (colValue.contains(value) == true) {
        return true;
      }
    }
    return false;
  }
  
  public boolean containsValue(Object key, Object value) {
    Collection colValue = (Collection) get(key);
    if (colValue == null) {
      return false;
    }
    return colValue.contains(value);
  }
  
  public int getValueCount(Object key, Object value) {
    Collection colValue = (Collection) get(key);
    if (colValue == null) {
      // -1 marks an absent key, as distinct from 0 for a present key that lacks the value.
      return -1;
    }
    Iterator itValues = colValue.iterator();
    int iCount = 0;
    while (itValues.hasNext()) {
      Object collectionValue = itValues.next();
      if(collectionValue.equals(value)) {
        iCount++;
      }
    }
    return iCount;
  }
  
  public Collection getValues(Object key) {
    return (Collection) get(key);
  }
  
  public int keySize() {
    return size();
  }
  
  /**
   * Returns null when the value was added and the value itself when the collection rejected it,
   * e.g. a duplicate in a Set; this differs from Map.put, which returns a replaced value.
   */
  public Object put(Object key, Object value) {
    try {
      Collection colValue =(Collection) get(key); 
      if (colValue == null) {
        colValue = (Collection) m_valueCollectionType.newInstance();
        super.put(key, colValue);
      }
      if (colValue.add(value) == false) {
        return value;
      }
      else {
        m_iValueCount++;
        return null;
      }
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  public void putAll(Map map) {
    Set entries = map.entrySet();
    Iterator itEntries = entries.iterator();
    Map.Entry entry;
    while (itEntries.hasNext()) {
      entry = (Map.Entry) itEntries.next();
      // Each source value becomes one element, so a collection value is stored as a single element
      // rather than merged.
      put(entry.getKey(), entry.getValue());
    }
  }
  
  public Object putAll(Object key, Collection values) {
    try {
      Collection colValue =(Collection) get(key); 
      if (colValue == null) {
        colValue = (Collection) m_valueCollectionType.newInstance();
        super.put(key, colValue);
      }
      
      int iOldValueSize = colValue.size();
      if (colValue.addAll(values) == false) {
        return values;
      }
      else {
        // The count grows by the real change in size, e.g. a Set going from 2 to 4 after three
        // elements are offered adds 2.
        m_iValueCount = m_iValueCount  - iOldValueSize + colValue.size();
        return null;
      }
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    return null;
  }
  
  public Object remove(Object key) {
    Collection colValue = (Collection) get(key); 
    if (colValue != null) {
      m_iValueCount -= colValue.size();
    }
    return super.remove(key);
  }
  
  public Object removeValue(Object key, Object value) {
    Collection colValues = (Collection) get(key);
    if (colValues == null) {
      return null;
    }
    boolean bColHasChanged = false;
    // The loop runs because Collection.remove drops one occurrence at a time; a list holding x
    // twice loses both, and the count falls by 2.
    while (colValues.remove(value)) {
      m_iValueCount--;
      bColHasChanged = true;
    }
    if (colValues.size() == 0) {
      // An emptied key is removed entirely, so getValues then returns null and valueSize(key)
      // returns -1.
      remove(key);
    }
    if (bColHasChanged) {
      return value;
    }
    else {
      return null;
    }
  }
  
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
  
  public int size() {
    return super.size();
  }
  
  public Collection values() {
    
    // Builds a new flat list in key order on each call; changing that list leaves the map
    // untouched.
    Collection col2Return = new LinkedList();
    
    Set entries = entrySet();
    Iterator itEntries = entries.iterator();
    Map.Entry entry;
    while (itEntries.hasNext()) {
      entry = (Map.Entry) itEntries.next();
      Collection colValue = (Collection) entry.getValue();
      col2Return.addAll(colValue);
    }
    
    return col2Return;
  }
  
  public int valueSize() {
    return m_iValueCount;
  }
  
  public int valueSize(Object key) {
    Collection colValues = (Collection) get(key);
    if (colValues == null) {
      return -1;
    }
    else {
      return colValues.size();
    }
  }
  
}
