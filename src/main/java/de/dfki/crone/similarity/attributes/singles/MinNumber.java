package de.dfki.crone.similarity.attributes.singles;

import de.dfki.crone.Crone;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.similarity.attributes.AttributeComparator;

import java.util.Properties;

/**
* A class for the computation of a corresponding similarity degree between a query
* number value and a case number value. A value 1.0 is returned if query value <= case value, otherwise 
* 0.0.
*
* @see AttributeComparator
*
*/
public class MinNumber extends AttributeComparator {
  /**
   * Shared constant instances are returned on every call.
   */
  private static Double m_dOne = new Double(1.0);
  private static Double m_dZero = new Double(0.0);

  public MinNumber(TransitiveTree baseOntology, String strAttributeName2Compare) {
    super(baseOntology, strAttributeName2Compare);
  }

 /**
  * Computes the corresponding similarity degree between query and case as explained in the class header.
  *  
  * @param queryNumberValue the query value, an object that can be cast to a <tt>Number</tt>
  * @param caseNumberValue the case value, an object that can be cast to a <tt>Number</tt>
  * @param matchMetaData a container for meta data to be collected during the similarity computation process
  * @return the corresponding similarity value
  * @throws ClassCastException if one of the argument values can not be cast to a <tt>Number</tt> 
  *  
  */  
  public Double getSimilarity(
      Object queryNumberValue,
      Object caseNumberValue,
      Crone.MatchMetadata matchMetaData) {
    // Both arguments must be Numbers; they are compared as doubles.
    double dQueryValue = ((Number)queryNumberValue).doubleValue();
    double dCaseValue = ((Number)caseNumberValue).doubleValue();

    // An equal query and case value counts as a match; if either value is NaN the result is 0.0.
    if (dQueryValue <= dCaseValue)
      return m_dOne;
    else // dQueryValue > dCaseValue
      return m_dZero;
  }

  /**
   * This comparator has no options.
   */
  public void setOptions(Properties options){}
}
