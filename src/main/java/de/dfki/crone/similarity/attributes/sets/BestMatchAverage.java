package de.dfki.crone.similarity.attributes.sets;

import de.dfki.crone.Crone;
import de.dfki.crone.CroneProperties;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeInstanceNode;
import de.dfki.crone.similarity.attributes.AttributeComparator;
import de.dfki.crone.similarity.attributes.AttributeSetComparator;
import de.dfki.crone.similarity.relationships.AttributeRelationshipComparator;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

/**
* A class for the computation of a composite corresponding similarity degree between a set of query
* attribute values and a set of case attribute values by finding the <b>Best Matches </b> and averaging the
* result.
*
* <p>Let <i>S</i><sup>Q</sup> = {<i>val</i><sup>Q</sup><sub>1</sub>, ..., <i>val</i><sup>Q</sup><sub>n</sub>} be
* a list of attribute values contained in a QueryObject, and let <i>S</i><sup>C</sup> = {<i>val</i><sup>C</sup><sub>1</sub>, ..., <i>val</i><sup>C</sup><sub>m</sub>}
* be a list of attribute values contained in a CaseObject. With a given attribute specific similarity function
* <i>sim</i><sub>A</sub> the <b>Best Matches </b> strategy is defined as
*
* <p><center><i>sim</i><sub>S</sub>(<i>S</i><sup>Q</sup>, <i>S</i><sup>C</sup>) =</center>
* <center> &empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty; = <sup>1</sup>&frasl;<sub>n</sub>&sum;<sub>i=1..n</sub>max({<i>sim</i><sub>A</sub>(<i>val</i><sup>Q</sup><sub>i</sub>, <i>val</i><sup>C</sup><sub>j</sub>) | j=1..m})</center>
*
*/
public class BestMatchAverage
  extends AttributeSetComparator
{

  /**
   * The ontology and relationship comparator are stored in the shared static fields of the
   * superclass.
   */
  public BestMatchAverage(TransitiveTree baseOntology, AttributeRelationshipComparator attributeRelationshipComparator) {
    super(baseOntology, attributeRelationshipComparator);
  }
  
 /**
  * Computes the composite <b>Best Matches </b> similarity degree between query and case as explained in the class header.
  * 
  * @param colQueryValueList a Collection object with either n:m, or 1:n resp. 0:n
  *        sets of TransitiveTreeInstanceNodes, Strings, Numbers or a Boolean
  * @param colCaseValueList a Collection object with either n:m, or 1:1 resp. 1:0 sets
  *        of TransitiveTreeInstanceNodes, Strings, Numbers or a Boolean   
  * @param attComparator the local query to case value similarity function <i>sim</i><sub>A</sub>
  * @param matchMetaData a container for meta data to be collected during the similarity computation process
  * @return the composite corresponding set similarity value of both query/case,
  *         or <i>null</i> if no query value got a <i>sim</i><sub>A</sub> value
  *  
  */  
  public Double getSimilarity(
      Collection colQueryValueList,
      Collection colCaseValueList,
      AttributeComparator attComparator,
      Crone.MatchMetadata matchMetaData)
      throws Exception
  {
    // Only the best value of each query value is added here; the sum is divided by the full query
    // count, including query values that got no score.
    double dMaxPositiveMatchInfluenceSum = 0;
    // This flag lets the method tell "nothing comparable" (null result) apart from a real average
    // of 0.0.
    boolean bOneValueAdded = false;

    Iterator itQueryValueList = colQueryValueList.iterator();
    while (itQueryValueList.hasNext()) {
      Object queryValue = itQueryValueList.next();
      Double ddMatchInfluence = null;
      
      // The sentinel -2.0 is below any expected sim<sub>A</sub> value, so the first non-null
      // result always replaces it, and it later marks query values that got no score.
      double dMaxPositiveMatchInfluence = -2.0;
      Object bestCaseValue = null;
        
      Iterator itCaseValueList = colCaseValueList.iterator();
      while (itCaseValueList.hasNext()) {
        Object caseValue = itCaseValueList.next();
        // A null result means this pair is not comparable, and the pair is skipped.
        ddMatchInfluence = attComparator.getSimilarity(queryValue, caseValue, matchMetaData);

        // skip value pairs for which sim<SUB>A</SUB> gives no value
        if (ddMatchInfluence == null)
          continue;

        double dMatchInfluence = ddMatchInfluence.doubleValue();
        // The comparison is strict, so when scores tie the earliest case value stays the best
        // match.
        if (dMatchInfluence > dMaxPositiveMatchInfluence) {
          dMaxPositiveMatchInfluence = dMatchInfluence;
          bestCaseValue = caseValue;
          // A score of 1.0 cannot be beaten, so the remaining case values are not compared.
          if (dMaxPositiveMatchInfluence == 1.0)
            break;
        }
      }

      // check: is there a sim<SUB>A</SUB> value determined at all?
      if (dMaxPositiveMatchInfluence != -2.0) {
        // match annotations are only recorded for TransitiveTreeInstanceNode values
        if (queryValue instanceof TransitiveTreeInstanceNode) {
          // The annotation stores the absolute value of the best score, while the sum below adds
          // the signed value.
          matchMetaData.hsNode2MatchAnnotation.put(
              queryValue,
              new Double(Math.abs(dMaxPositiveMatchInfluence)));
          // Casting bestCaseValue here assumes the case values are also TransitiveTreeInstanceNode
          // whenever the query value is.
          if (CroneProperties.getLogger().isLoggable(Level.FINE)) {
            CroneProperties.getLogger().fine(((TransitiveTreeInstanceNode)queryValue).getStringID() + "<-->" +
                ((TransitiveTreeInstanceNode)bestCaseValue).getStringID() + "\n" +
                "of types " + ((TransitiveTreeInstanceNode)queryValue).getDirectClassNode().getStringID() + "<-->" +
                ((TransitiveTreeInstanceNode)bestCaseValue).getDirectClassNode().getStringID() + "\n" +
                "    => OverallSim: " + new Double(Math.abs(dMaxPositiveMatchInfluence)));
          }
        }

        // we can never determine the best match by just comparing the sum of the best match
        // similarities for each value, rather we have to add the best match value to the sum
        // and then possibly divide the sum finally by the number of query values
        dMaxPositiveMatchInfluenceSum += dMaxPositiveMatchInfluence;
        // Query values that got no score still count in the divisor below. With 3 query values and
        // best scores 1.0 and 0.5 for two of them, the result is 1.5 / 3 = 0.5, not 0.75.
        bOneValueAdded = true;
      }
    }

    // if none of the query values has a valid att sim<SUB>A</SUB> value, return null
    if (!bOneValueAdded)
      return null;
    // otherwise normally return the average value
    else {
      // The divisor is the size of the whole query collection, not the number of scored values. An
      // empty query collection never reaches this line, because it returns null.
      double dMaxPositiveMatchInfluenceAverage = dMaxPositiveMatchInfluenceSum / colQueryValueList.size();
      Double ddMaxPositiveMatchInfluenceAverage = new Double(dMaxPositiveMatchInfluenceAverage);
      return ddMaxPositiveMatchInfluenceAverage;
    }

  }

  /**
   * This comparator has no options.
   */
  public void setOptions(Properties options){}

}
