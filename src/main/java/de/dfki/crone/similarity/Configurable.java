package de.dfki.crone.similarity;

import java.util.Properties;

/**
* Interface that has to be implemented by classes, that support an options setting.
*
*/
public interface Configurable  {
  /**
  * Sets options needed by the comparator.
  *
  * @param options a Properties object with options to be set
  *
  */
  public void setOptions(Properties options);
}
