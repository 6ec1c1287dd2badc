package de.dfki.crone.filters;

import de.dfki.crone.Crone;
import de.dfki.crone.CroneProperties;
import de.dfki.crone.core.TransitiveTreeInstanceNode;
import de.dfki.crone.util.MultiValueLinkedHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Level;

/**
 * Check a transitive descriptor tree (here: Case) for possible killers (contradictions) of
 * another transitive descriptor tree (here: Query).
 * For every numeric query attribute value outside of the configured attribute range, the
 * values of the same attribute at the case instances of the query instance's class are checked.
 * If a contradiction is found, the query instance is annotated with a match value of zero
 * and the pair of trees is rejected.
 */
public class Killer extends InstancesFilter {

    /**
     * Match annotation written for a query instance that has a contradiction.
     */
    private Double m_ddZero = new Double(0.0);
    Crone.MatchMetadata m_matchMetaData = null;

/* -------------------------------------------------------------
 * private interface
 * -------------------------------------------------------------
 */
    private boolean checkForContradictions(){
        // Returns false at the first contradiction found and true only if no query instance has
        // one.
        ArrayList alQueryInstances = m_matchMetaData.queryTree.getAllInstances();
        TransitiveTreeInstanceNode queryInstanceNode = null;
        MultiValueLinkedHashMap attValuePairs = null;
        Iterator itAttValuePairs = null;
        Map.Entry entry = null;
        String strAttName = null;
        CroneProperties.NumberAttributeRange range = null;
        Collection colAttValues_Query = null;
        boolean bMustHaveKiller, bMustNTHaveKiller;
        Collection colAttValues_Case = null;
        LinkedHashSet hsDirectTypeInstances_Case = null;
        Iterator itDirectTypeInstances_Case = null;
        TransitiveTreeInstanceNode caseInstanceNode = null;

        for(int z = 0; z < alQueryInstances.size(); z++){
            queryInstanceNode = (TransitiveTreeInstanceNode)alQueryInstances.get(z);
            if(null == queryInstanceNode) continue;
            attValuePairs = queryInstanceNode.getAttributeValuePairs();
            itAttValuePairs = attValuePairs.entrySet().iterator();
            while(itAttValuePairs.hasNext()){
                  entry = (Map.Entry)(itAttValuePairs.next());
                  strAttName = (String)entry.getKey();
                  range = CroneProperties.getNumberAttributeRange(strAttName);
                  if(null == range) continue;
                  else{
                      colAttValues_Query = (Collection)entry.getValue();
                      // Only attributes with exactly one value are checked; an empty or
                      // multi-valued attribute never produces a contradiction.
                      if(colAttValues_Query.size() == 0 || colAttValues_Query.size() > 1) continue;
                      double dQueryAttValue = ((Number)colAttValues_Query.iterator().next()).doubleValue();
                      bMustHaveKiller = false;
                      bMustNTHaveKiller = false; // NT = Not
                      // Values equal to a bound are in range, so the check is skipped for them.
                      if(dQueryAttValue > range.m_dRangeUpperBound){
                         bMustHaveKiller = true; // => this statement must be a killer, if a single case instance has a
                                                 // corresponding statement within the valid attribute value range.
                      }
                      else if(dQueryAttValue < range.m_dRangeLowerBound){
                              bMustNTHaveKiller = true; // => this statement must be a killer, if a single case instance has a
                                                        // corresponding statement outside of the valid attribute value range.
                      }
                      if(!bMustHaveKiller && !bMustNTHaveKiller) continue;

                      boolean bDirectClassAvailable = false;

                      // First pass: only case instances whose direct class is the query instance's
                      // direct class.
                      hsDirectTypeInstances_Case = m_matchMetaData.caseTree.getDirectInstances(queryInstanceNode.getDirectClassNode());
                      if(hsDirectTypeInstances_Case.size() > 0) bDirectClassAvailable = true;
                      itDirectTypeInstances_Case = hsDirectTypeInstances_Case.iterator();
                      while(itDirectTypeInstances_Case.hasNext()){
                            caseInstanceNode = (TransitiveTreeInstanceNode)itDirectTypeInstances_Case.next();
                            colAttValues_Case = caseInstanceNode.getAttributeValues(strAttName);
                            // Case instances without exactly one value for the attribute are
                            // ignored in the same way as on the query side.
                            if(colAttValues_Case.size() == 0 || colAttValues_Case.size() > 1) continue;
                            double dCaseAttValue = ((Number)colAttValues_Case.iterator().next()).doubleValue();
                            // Both tests compare against the upper bound. An above-range query
                            // value contradicts any case value below the upper bound, while a
                            // below-range query value contradicts any case value at or above it.
                            if(bMustHaveKiller && (dCaseAttValue < range.m_dRangeUpperBound)){
                               if(true == CroneProperties.getLogger().isLoggable(Level.FINE)) CroneProperties.getLogger().fine("Found contradiction in statement "+queryInstanceNode.getStringID()+" of class "+queryInstanceNode.getDirectClassNode().getStringID());
                               m_matchMetaData.hsNode2MatchAnnotation.put(queryInstanceNode, m_ddZero);
                               return false; // one match is enough
                            }
                            else if(bMustNTHaveKiller && (dCaseAttValue >= range.m_dRangeUpperBound)){
                               if(true == CroneProperties.getLogger().isLoggable(Level.FINE)) CroneProperties.getLogger().fine("Found contradiction in statement "+queryInstanceNode.getStringID()+" of class "+queryInstanceNode.getDirectClassNode().getStringID());
                               m_matchMetaData.hsNode2MatchAnnotation.put(queryInstanceNode, m_ddZero);
                               return false; // one match is enough
                            }
                      }
                      // If direct instances exist and none of them contradicts, the pair passes
                      // for this attribute and the wider check is skipped.
                      if(bDirectClassAvailable){
                         continue; // consider direct class membership matches only
                      }
                      boolean bMaxRangeAttValue = false;
                      // Second pass, used only when there are no direct instances: all case
                      // instances of the class, presumably including subclasses.
                      LinkedHashSet hsTypeInstances_Case = m_matchMetaData.caseTree.getInstances(queryInstanceNode.getDirectClassNode());
                      itDirectTypeInstances_Case = hsTypeInstances_Case.iterator();
                      while(itDirectTypeInstances_Case.hasNext()){
                            caseInstanceNode = (TransitiveTreeInstanceNode)itDirectTypeInstances_Case.next();
                            colAttValues_Case = caseInstanceNode.getAttributeValues(strAttName);
                            if(colAttValues_Case.size() == 0 || colAttValues_Case.size() > 1) continue;
                            double dCaseAttValue = ((Number)colAttValues_Case.iterator().next()).doubleValue();
                            if(dCaseAttValue >= range.m_dRangeUpperBound){
                               // For an above-range query value, one case value at or above the
                               // upper bound is enough to avoid a contradiction.
                               if(bMustHaveKiller) bMaxRangeAttValue = true;
                               if(bMustNTHaveKiller){
                                  if(true == CroneProperties.getLogger().isLoggable(Level.FINE)) CroneProperties.getLogger().fine("Found contradiction in statement "+queryInstanceNode.getStringID()+" of class "+queryInstanceNode.getDirectClassNode().getStringID());
                                  m_matchMetaData.hsNode2MatchAnnotation.put(queryInstanceNode, m_ddZero);
                                  return false; // one match is enough
                               }
                            }
                      }
                      // Also true when the class has no case instances at all or none with a
                      // single value, so an above-range query value with no supporting case value
                      // always contradicts.
                      if(bMustHaveKiller && !bMaxRangeAttValue){
                         if(true == CroneProperties.getLogger().isLoggable(Level.FINE)) CroneProperties.getLogger().fine("Found contradiction in statement "+queryInstanceNode.getStringID()+" of class "+queryInstanceNode.getDirectClassNode().getStringID());
                         m_matchMetaData.hsNode2MatchAnnotation.put(queryInstanceNode, m_ddZero);
                         return false; // one match is enough
                      }
                  }
            }
        }
        return true;

    }

/* -------------------------------------------------------------
 * public interface
 * -------------------------------------------------------------
 */

    /**
     * Check for contradictions (killers) in a candidate query tree.
     *
     * @param matchMetaData
     * @return true if pair of trees is 'killer-free', false otherwise
     *
     * @see KillerTest
     */

    public boolean process(Crone.MatchMetadata matchMetaData){

        // The metadata is kept in a field, so one instance must not be used by several threads at
        // once.
        m_matchMetaData = matchMetaData;
        boolean bPassed = checkForContradictions();
        return bPassed;
    }
}
