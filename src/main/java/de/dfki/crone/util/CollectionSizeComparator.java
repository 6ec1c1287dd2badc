/*
 * Orders collections by ascending size, casting both arguments to Collection; sizes 3 and 5 give
 * -1, equal sizes 0.
 */
package de.dfki.crone.util;

import java.util.Collection;
import java.util.Comparator;

public class CollectionSizeComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    Collection c1 = (Collection) o1;
    Collection c2 = (Collection) o2;
    if (c1.size() < c2.size()) {
      return -1;
    }
    else if (c1.size() == c2.size()) {
      return 0;
    }
    return 1;
  }

}
