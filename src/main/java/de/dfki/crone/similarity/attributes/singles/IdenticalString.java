package de.dfki.crone.similarity.attributes.singles;

import de.dfki.crone.Crone;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.similarity.attributes.AttributeComparator;

import java.util.Properties;

/**
* A class for the computation of a corresponding similarity degree between a query
* value and a case value compared by their <tt>String</tt> forms. A value 1.0 is returned in case of identity, otherwise
* 0.0.
*
* @see AttributeComparator
*
*/
public class IdenticalString extends AttributeComparator {
  /**
   * Shared constant instances are returned on every call.
   */
  private static Double m_dOne = new Double(1.0);
  private static Double m_dZero = new Double(0.0);

  public IdenticalString(TransitiveTree baseOntology, String strAttributeName2Compare) {
    super(baseOntology, strAttributeName2Compare);
  }

 /**
  * Computes the corresponding similarity degree between query and case as explained in the class header.
  *  
  * @param queryValue the query value, an object that can be converted to a <tt>String</tt>
  * @param caseValue the case value, an object that can be converted to a <tt>String</tt>
  * @param matchMetaData a container for meta data to be collected during the similarity computation process
  * @return the corresponding similarity value
  *  
  */  
  public Double getSimilarity(
      Object queryValue,
      Object caseValue,
      Crone.MatchMetadata matchMetaData) {

    // Values of different types match when their toString forms are equal, so Integer 1 and String
    // "1" give 1.0. A null argument throws NullPointerException.
    if (queryValue.toString().equals(caseValue.toString()))
      return m_dOne;
    else
      return m_dZero;
  }
  
  /**
   * This comparator has no options.
   */
  public void setOptions(Properties options){}
}
