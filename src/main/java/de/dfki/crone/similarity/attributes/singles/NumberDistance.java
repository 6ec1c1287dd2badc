package de.dfki.crone.similarity.attributes.singles;

import de.dfki.crone.Crone;
import de.dfki.crone.CroneProperties;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.similarity.attributes.AttributeComparator;

import java.util.Properties;

/**
* A class for the computation of a corresponding similarity degree between a query
* number value and a case number value, which is determined by the distance
* of the query and case value in relation to the range length between
* attribute-specific (if given in the CRONE properties) or configured upper and lower bounds.
* <p>
* If query or case value is below the lower bound to force, or above the upper bound to force, then
* it is set to that bound.
*
* @see AttributeComparator
*
*/
public class NumberDistance extends AttributeComparator {
  /**
   * The plain bounds define the range length used for normalizing; the 2Force bounds are the
   * limits values are clamped to. Both default to [0,1].
   */
  private double m_dRangeLowerBound = 0;
  private double m_dRangeLowerBound2Force = 0;
  private double m_dRangeUpperBound = 1;
  private double m_dRangeUpperBound2Force = 1;

 /**
  * Constructor of this attribute comparator. Determines initial range
  * bounds from CRONE properties.
  * 
  * @param baseOntology base ontology that supplies relationships between class nodes that are to be compared
  * @param strAttributeName2Compare the String name of the attribute on which the comparator operates
  *  
  */  
  public NumberDistance(TransitiveTree baseOntology, String strAttributeName2Compare) {
    super(baseOntology, strAttributeName2Compare);

    CroneProperties.NumberAttributeRange attRange =
      CroneProperties.getNumberAttributeRange(strAttributeName2Compare);
      
    // Without an attribute-specific range the defaults stay until setOptions is called.
    if (attRange != null) {
      m_dRangeLowerBound2Force = attRange.m_dRangeLowerBound;
      m_dRangeLowerBound = attRange.m_dRangeLowerBound;
      m_dRangeUpperBound2Force = attRange.m_dRangeUpperBound;
      m_dRangeUpperBound = attRange.m_dRangeUpperBound;
    }
  }
  
  public double getRangeLowerBound() {
    return m_dRangeLowerBound;
  }

  public double getRangeLowerBound2Force() {
    return m_dRangeLowerBound2Force;
  }

  public double getRangeUpperBound() {
    return m_dRangeUpperBound;
  }

  public double getRangeUpperBound2Force() {
    return m_dRangeUpperBound2Force;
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
    double dQueryValue = ((Number)queryNumberValue).doubleValue();
    double dCaseValue = ((Number)caseNumberValue).doubleValue();

    // Clamping keeps the distance within the forced range. With forced bounds [0,10], a query
    // value of 15 is treated as 10.
    if (dQueryValue > m_dRangeUpperBound2Force)
      dQueryValue = m_dRangeUpperBound2Force;
    else if (dQueryValue < m_dRangeLowerBound2Force)
      dQueryValue = m_dRangeLowerBound2Force;
    
    if (dCaseValue > m_dRangeUpperBound2Force)
      dCaseValue = m_dRangeUpperBound2Force;
    else if (dCaseValue < m_dRangeLowerBound2Force)
      dCaseValue = m_dRangeLowerBound2Force;
    
    // The range length comes from the plain bounds, not the forced ones. Range [0,10] with values
    // 2 and 7 gives 1 - 5/10 = 0.5. Equal bounds give a zero divisor, and forced bounds wider than
    // the range can give negative results.
    double dRangeDistance = m_dRangeUpperBound - m_dRangeLowerBound;
    double dDistance = Math.abs(dCaseValue - dQueryValue);
    double dDistance_Zero2One = dDistance/dRangeDistance;
    double dSimilarity = 1 - dDistance_Zero2One;
    Double ddAttSimilarity = new Double(dSimilarity);

    return ddAttSimilarity;
  }

  /**
   * Options override only the plain bounds; attribute-specific forced bounds from the CRONE
   * properties take precedence over the configured ones.
   */
  public void setOptions(Properties options) {
    // The option values must be Strings that parse as doubles, otherwise ClassCastException or
    // NumberFormatException is thrown.
    String strLowerBound = (String)options.get("RangeLowerBound");
    if (strLowerBound != null)
      m_dRangeLowerBound = (new Double(strLowerBound)).doubleValue();

    String strUpperBound = (String)options.get("RangeUpperBound");
    if (strUpperBound != null)
      m_dRangeUpperBound = (new Double(strUpperBound)).doubleValue();

    // without an attribute-specific range the configured bounds are also forced
    CroneProperties.NumberAttributeRange attRange =
      CroneProperties.getNumberAttributeRange(m_strAttributeName2Compare);
    if (attRange == null) {
      m_dRangeLowerBound2Force = m_dRangeLowerBound;
      m_dRangeUpperBound2Force = m_dRangeUpperBound;
    }
  }

}
