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
* attribute values and a set of case attribute values by averaging only those instance matches which
* build their pairs on the class relationships which attained <b>Best Relationship </b> scores
* in the class node comparison process.
*
* <p>Let <i>S</i><sup>Q</sup> = {<i>obj</i><sup>Q</sup><sub>1</sub>, ..., <i>obj</i><sup>Q</sup><sub>n</sub>} be
* a list of attribute values contained in a QueryObject, and let <i>S</i><sup>C</sup> = {<i>obj</i><sup>C</sup><sub>1</sub>, ..., <i>obj</i><sup>C</sup><sub>m</sub>}
* be a list of attribute values contained in a CaseObject. With a given attribute specific intializing-only instance-to-instance
* similarity function <i>sim</i><sub>N2N</sub> and a dynamically determining class relationship similarity function <i>sim</i><sub>R</sub> to be used
* for a hierarchical attribute <i>att</i> the potentially selected pairs of instances for comparison are defined as
*
* <p><center><i>Pairs</i><sup>QC</sup><sub>BR,i</sub> =</center>
* <center> &empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty;&empty; = { (<i>obj</i><sup>Q</sup><sub>i</sub>,<i>obj</i><sup>C</sup><sub>j</sub>) | <i>j</i>=1..<i>m</i> : <i>sim</i><sub>R</sub>(<i>obj</i><sup>Q</sup><sub>i</sub><b>.</b><i>class</i>, <i>obj</i><sup>C</sup><sub>j</sub><b>.</b><i>class</i>) = max({<i>sim</i><sub>R</sub>(...) | <i>j</i>=1..<i>m</i>}) }</center>
*
*/
public class BestRelationshipAverage
  extends AttributeSetComparator
{

  public BestRelationshipAverage(TransitiveTree baseOntology, AttributeRelationshipComparator attributeRelationshipComparator) {
    super(baseOntology, attributeRelationshipComparator);
  }

  /**
   * Computes the composite <b>Best Relationship </b> similarity degree between query and case as explained in the class header.
   * 
   * @param colQueryValueList a Collection object with either n:m, or 1:n resp. 0:n
   *        sets of TransitiveTreeInstanceNodes
   * @param colCaseValueList a Collection object with either n:m, or 1:1 resp. 1:0 sets
   *        of TransitiveTreeInstanceNodes
   * @param attComparator the local query to case value similarity function <i>sim</i><sub>A</sub>
   * @param matchMetaData a container for meta data to be collected during the similarity computation process
   * @return the composite <b>Best Relationship </b> similarity degree, or <i>null</i> if no query
   *         node got a similarity value
   *  
   */  
  public Double getSimilarity(
      Collection colQueryValueList,
      Collection colCaseValueList,
      AttributeComparator attComparator,
      Crone.MatchMetadata matchMetaData)
      throws Exception
  {
    // every query node has to find a class-wise best case node (with perhaps different
    // best relationships between query-to-case class node 'bunches') and has then
    // actually to find the best object matches found among the 'bunch set' of best
    // possible corresponding case objects
   double dMatchInfluenceSum = 0;
    // This flag separates a null result (no query node got any score) from an average of 0.0.
    boolean bOneValueAdded = false;

    Iterator itQueryValueList = colQueryValueList.iterator();
    while (itQueryValueList.hasNext()) {
      // Both collections must contain only TransitiveTreeInstanceNode; any other element causes a
      // ClassCastException.
      TransitiveTreeInstanceNode queryInstanceNode = (TransitiveTreeInstanceNode)itQueryValueList.next();
      // Starting at -1.0 lets any relationship degree of at least -1.0 qualify. Because the test
      // is >=, case classes that tie with the current maximum are all examined.
      double dMaxRelationship = -1.0;
      // The sentinel -2.0 marks "no node similarity yet" for both the overall and the merged
      // attribute score.
      double dSim4QueryNode = -2.0;
      double dAttSim4QueryNode = -2.0;
      // Once a case node of the query's own class has been seen, nodes of other classes are no
      // longer scored for this query node.
      boolean bIdenticalCaseClassMode = false;

      TransitiveTreeInstanceNode bestInstanceNode = null;

      Iterator itCaseValueList = colCaseValueList.iterator();
      while (itCaseValueList.hasNext()) {
        TransitiveTreeInstanceNode caseInstanceNode = (TransitiveTreeInstanceNode)itCaseValueList.next();

        // The guard avoids building the log string unless FINEST logging is enabled.
        if (CroneProperties.getLogger().isLoggable(Level.FINEST)) {
          CroneProperties.getLogger().finest(
              "Class of QueryInstance: " + queryInstanceNode.getDirectClassNode().getStringID() + ", " +
              "Class of CaseInstance: " + caseInstanceNode.getDirectClassNode().getStringID());
        }

        // The class relationship degree decides which case nodes qualify; only their node
        // similarity, not this degree, goes into the result.
        double dRelationshipDegree = m_attributeRelationshipComparator.getRelationshipSimilarity(
            queryInstanceNode.getDirectClassNode(),
            caseInstanceNode.getDirectClassNode(),
            matchMetaData);

          // A strictly higher degree clears the best node found so far, so only nodes of the
          // best relationship can stay the best match.
          if (dRelationshipDegree >= dMaxRelationship) {
            boolean bCheckNodeSim = false;

            if (dRelationshipDegree > dMaxRelationship) {
              dSim4QueryNode = -2.0;
              dAttSim4QueryNode = -2.0;
            }
            dMaxRelationship = dRelationshipDegree;
            // if a potential case node class is found which is identical to the query
            // node class, then the node similarity of this case and query node has just
            // to be checked among idential classed nodes; subsumption will be jumped over
            if (queryInstanceNode.getDirectClassNode().equals(caseInstanceNode.getDirectClassNode())) {
              // but perhaps we have successfully compared query with instance nodes of
              // another (subsumer) class, then the current similarity for the query
              // instance node has to be reset
              if (!bIdenticalCaseClassMode) {
                // The first identical-class case node discards scores from subsumer classes, so
                // identical classes take precedence even if those scores were higher.
                dSim4QueryNode = -2.0;
                dAttSim4QueryNode = -2.0;
                bIdenticalCaseClassMode = true;
              }
              bCheckNodeSim = true;
            }
            // otherwise if there is no possibly better case node within the identical
            // case classes then check the query node against this case node
            else if (!bIdenticalCaseClassMode){
              bCheckNodeSim = true;
            }

            // the actual check of the query and case node similarity
            if (bCheckNodeSim){
              // The node comparator may record state (boost factor, merged attribute similarity)
              // that is read right after this call, so nothing may run between them.
              Double ddNodeSimilarity = attComparator.getSimilarity(
                  queryInstanceNode,
                  caseInstanceNode,
                  matchMetaData);

              // skip case nodes for which no similarity value could be determined
              if (ddNodeSimilarity == null)
                  continue;
              
               // A merged attribute similarity is used only when the comparator is a Crone.Match
               // that reports a boost factor of 0 or more.
               boolean bPendant4NodeAttSim = false;
               if (attComparator instanceof Crone.Match) {
                 if (((Crone.Match)attComparator).getLastBoostFactor() >= 0) {
                   bPendant4NodeAttSim = true;
                 }
               }
              
              // if a merged node att similarity is available, the case node with the
              // best att similarity so far is taken as the best match
              if (bPendant4NodeAttSim) {
                 // The choice is made on the merged attribute similarity, but dSim4QueryNode
                 // stores the overall node similarity of the chosen node.
                 Double ddNodeAttSimilarity = ((Crone.Match)attComparator).getLastMergedAttSimilarity();

                 // With >=, a later case node that ties replaces the earlier one as the best
                 // match.
                 if (ddNodeAttSimilarity.doubleValue() >= dAttSim4QueryNode) {
                   dSim4QueryNode = ddNodeSimilarity.doubleValue();
                   dAttSim4QueryNode = ddNodeAttSimilarity.doubleValue();
                   bestInstanceNode = caseInstanceNode;
               }
              } else {
                 if (ddNodeSimilarity.doubleValue() >= dSim4QueryNode) {
                   dSim4QueryNode = ddNodeSimilarity.doubleValue();
                   bestInstanceNode = caseInstanceNode;
                 }
              }

            }
          }
      }

      // check: is there a sim<SUB>A</SUB> value determined at all?
      if (dSim4QueryNode != -2.0) {
        // The recorded annotation is the overall node similarity of the chosen case node, not the
        // merged attribute similarity.
        matchMetaData.hsNode2MatchAnnotation.put(
            queryInstanceNode,
            new Double(dSim4QueryNode));
        if (CroneProperties.getLogger().isLoggable(Level.FINE)) {
          CroneProperties.getLogger().fine(queryInstanceNode.getStringID() + "<-->" + bestInstanceNode.getStringID() + "\n" +
              "of types " + queryInstanceNode.getDirectClassNode().getStringID() + "<-->" +
              bestInstanceNode.getDirectClassNode().getStringID() + "\n" +
              "   => OverallSim: " + new Double(dSim4QueryNode) + " RelationshipSim: " + dMaxRelationship);
        }

        // we can never determine the best match by just comparing the sum of the best match
        // similarities for each value, rather we have to add the best match value to the sum
        // and then possibly divide the sum finally by the number of query values
        dMatchInfluenceSum += dSim4QueryNode;
        // Query nodes that got no score still count in the divisor. Two query nodes, one scoring
        // 0.8, give 0.8 / 2 = 0.4.
        bOneValueAdded = true;
      }
    }

    // if none of the query values has a valid att sim<SUB>A</SUB> value, return null
    if (!bOneValueAdded)
      return null;
    // otherwise normally return the average value
    else
      return new Double(dMatchInfluenceSum / colQueryValueList.size());
  }

  /**
   * This comparator has no options.
   */
  public void setOptions(Properties options){}

}
