/*
 * Merges one class-level relationship degree with attribute similarities: the attribute values are
 * averaged, combined with the degree by a geometric mean, then optionally stretched around 0.5 by
 * a boost factor. Each call to mergeSimilarities overwrites the instance's last-call fields, which
 * the getters then report, so one instance holds only the most recent merge.
 */
package de.dfki.crone.similarity.merge;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

public class GeometricAvgSimilarityMerger extends ClassSimilarityMerger {
    
    private Collection m_colLastAttSimilarities;
    private double m_dLastRelationshipDegree;
    private double m_dLastBoostFactor;
    private double m_dLastMergedAttSimilarity;
    private double m_lastMergedSimilarity;
    
    public Double mergeSimilarities(double dRelationshipDegree,Collection colAttSimilarities,double dBoostFactor) {
        
        // Inputs are recorded before any computation, so the getters reflect this call even if the
        // iteration below throws.
        m_dLastRelationshipDegree=dRelationshipDegree;
        m_colLastAttSimilarities=colAttSimilarities;
        m_dLastBoostFactor=dBoostFactor;
        
        double dClassSimilarity;
        
        double dAttSimSum=0.0;
        
        if (colAttSimilarities.size()!=0) {                                                                                                                      //compare the attributes, if the query has any
            //calculate the sum of all attribute similarities
            Iterator itAttSimilarities=colAttSimilarities.iterator();
            while(itAttSimilarities.hasNext()) {
                // Each element must be a Double; any other type fails here with
                // ClassCastException.
                Double ddAttSimilarity=(Double)itAttSimilarities.next();
                dAttSimSum+=ddAttSimilarity.doubleValue();
            }
            double dAttSimAverage=dAttSimSum/colAttSimilarities.size();                                                                                    //calculate the attribute similarity of this caseRelationship
            m_dLastMergedAttSimilarity=dAttSimAverage;
            // Example: similarities 0.6 and 1.0 average to 0.8; with a degree of 0.5 the result is
            // sqrt(0.4), about 0.632.
            dClassSimilarity=Math.sqrt(dAttSimAverage*dRelationshipDegree);                                                                                    //calculate the geometric average
            
        }
        else {                                                                                                                                        //no attributes in Query-Object
            dClassSimilarity=dRelationshipDegree;
            // getLastMergedAttSimilarity reports -1 when the collection was empty; the class
            // similarity is then the degree unchanged.
            m_dLastMergedAttSimilarity=-1;
        }
        
        double dMergedSimilarity;
        if (dBoostFactor>=0) {
            // Maps class similarity linearly from 0.5 (at 0) to dBoostFactor (at 1): with 0.8 and
            // boost 1.0 the result is 0.5+0.8*0.5=0.9, and with boost 0.0 it is 0.1.
            dMergedSimilarity=0.5+(dClassSimilarity*(dBoostFactor-0.5));
        } 
        else {                    
            // Any negative boost factor leaves the class similarity unboosted.
            dMergedSimilarity=dClassSimilarity;
        }
        
        m_lastMergedSimilarity=dMergedSimilarity;
        return new Double(dMergedSimilarity);
    }
    
    public void setOptions(Properties options) {}
    
    public Collection getLastAttSimilarities() {
        return m_colLastAttSimilarities;
    }
    
    public Double getLastBoostFactor() {
        return new Double(m_dLastBoostFactor);
    }
    
    public Double getLastMergedAttSimilarity() {
        return new Double(m_dLastMergedAttSimilarity);
    }
    
    public Double getLastRelationshipDegree() {
        return new Double(m_dLastRelationshipDegree);
    }
    
    public Double getLastMergedSimilarity() {
        return new Double(m_lastMergedSimilarity);
    }
}
