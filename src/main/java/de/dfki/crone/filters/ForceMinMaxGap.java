package de.dfki.crone.filters;

import de.dfki.crone.Crone;
import de.dfki.crone.CroneProperties;
import de.dfki.crone.core.TransitiveTree;
import de.dfki.crone.core.TransitiveTreeInstanceNode;
import de.dfki.crone.util.MultiValueLinkedHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Replaces all numeric attribute values that lie outside the configured
 * range of their attribute by the corresponding range bound (values above the
 * upper bound become the upper bound, values below the lower bound become the
 * lower bound), in both the query and the case tree.</p>
 *
 */
public class ForceMinMaxGap extends InstancesFilter {

/* -------------------------------------------------------------
 * public Crone.MatchMetadata interface
 * -------------------------------------------------------------
 */

    /**
     * Perform some conversion of both query and case trees.
     * @param matchMetaData
     * @return always true
     */
    public boolean process(Crone.MatchMetadata matchMetaData){
             // Both trees are clamped independently with the same ranges, so query and case values
             // are compared on one scale afterwards.
             forceAttValueGaps(matchMetaData.queryTree);
             forceAttValueGaps(matchMetaData.caseTree);
        return true;
    }

/* -------------------------------------------------------------
 * private interface
 * -------------------------------------------------------------
 */

    private void forceAttValueGaps(TransitiveTree tree2force){
        TransitiveTreeInstanceNode instanceNode = null;
        MultiValueLinkedHashMap hsAttValuePairs = null;
        Iterator itAttValuePairsSet = null;
        Map.Entry entry = null;
        CroneProperties.NumberAttributeRange range = null;
        String strAttName = null;
        Collection colAttValues = null;
        // Null entries in the instance list are skipped; an empty list leaves the tree unchanged.
        ArrayList alAllInstances = tree2force.getAllInstances();
        for (int i = 0; i < alAllInstances.size(); i++) {
            instanceNode = (TransitiveTreeInstanceNode)alAllInstances.get(i);
            if (null != instanceNode) {
                hsAttValuePairs = instanceNode.getAttributeValuePairs();
                itAttValuePairsSet = hsAttValuePairs.entrySet().iterator();

                while(itAttValuePairsSet.hasNext()){
                    entry = (Map.Entry)(itAttValuePairsSet.next());
                    strAttName = (String)entry.getKey();
                    range = CroneProperties.getNumberAttributeRange(strAttName);
                    // Attributes without a configured numeric range are left untouched.
                    if(null == range) continue;
                    else{
                        int iUpperCount2Add = 0;
                        int iLowerCount2Add = 0;
                        colAttValues = (Collection)entry.getValue();
                        if(null == colAttValues) continue;
                        // Out-of-range values are first removed through the iterator and only
                        // counted; adding the bound values inside this loop would modify the
                        // collection while it is being iterated.
                        Iterator itAttValues = colAttValues.iterator();
                        double dattValue;
                        while(itAttValues.hasNext()){
                            // Every value of a ranged attribute is assumed to be a Number; any
                            // other type throws a ClassCastException here.
                            dattValue = ((Number)itAttValues.next()).doubleValue();
                            // Values equal to a bound count as inside the range and stay as they
                            // are.
                            if(dattValue > range.m_dRangeUpperBound){
                                  iUpperCount2Add++;
                                  itAttValues.remove();
                            }
                            else if(dattValue < range.m_dRangeLowerBound){
                                     iLowerCount2Add++;
                                     itAttValues.remove();
                            }
                        }

                        Class attributeType = null;

                        // The lookup is done only when something was clamped, and its result is
                        // reused for the lower bound below.
                        if(iUpperCount2Add > 0){
                           attributeType = tree2force.getAttributeType(strAttName);

                           // how to do this very ugly thing differently?
                           // having a number of non-abstract objects implementing the same interface, why
                           // cannot Java automatically invoke the constructor that takes instances of exactly
                           // this object type but has to use the next abstract object type?

                           Number upperBoundNumber = null;
                           // The bound is rebuilt in the attribute's declared wrapper type so
                           // clamped values keep the same class as the others. The casts truncate,
                           // so with an Integer attribute an upper bound of 9.7 becomes 9. For any
                           // other type the number stays null and null entries are added.
                           if(attributeType.equals(Integer.class) ) upperBoundNumber = new Integer((int)range.m_dRangeUpperBound);
                           else if(attributeType.equals(Long.class) ) upperBoundNumber = new Long((long)range.m_dRangeUpperBound);
                           else if(attributeType.equals(Float.class) ) upperBoundNumber = new Float((float)range.m_dRangeUpperBound);
                           else if(attributeType.equals(Double.class) ) upperBoundNumber = new Double(range.m_dRangeUpperBound);

                           // One bound value is added per removed value, so the count of values is
                           // kept; for example, the values 3, 12 and 15 with the range 0 to 10
                           // become 3, 10 and 10.
                           for (int z = 0; z < iUpperCount2Add; z++){
                                colAttValues.add(upperBoundNumber);
                           }
                        }

                        if(iLowerCount2Add > 0){
                           // The type may already be known from the upper-bound branch.
                           if(null == attributeType) attributeType = tree2force.getAttributeType(strAttName);

                           // how to do this very ugly thing differently?
                           // having a number of non-abstract objects implementing the same interface, why
                           // cannot Java automatically invoke the constructor that takes instances of exactly
                           // this object type but has to use the next abstract object type?

                           Number lowerBoundNumber = null;
                           if(attributeType.equals(Integer.class) ) lowerBoundNumber = new Integer((int)range.m_dRangeLowerBound);
                           else if(attributeType.equals(Long.class) ) lowerBoundNumber = new Long((long)range.m_dRangeLowerBound);
                           else if(attributeType.equals(Float.class) ) lowerBoundNumber = new Float((float)range.m_dRangeLowerBound);
                           else if(attributeType.equals(Double.class) ) lowerBoundNumber = new Double(range.m_dRangeLowerBound);

                           for (int z = 0; z < iLowerCount2Add; z++){
                                colAttValues.add(lowerBoundNumber);
                           }
                        }
                    }
                }
            }
        }
    }
}
