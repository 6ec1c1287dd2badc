/*
 * Abstract contract for combining a relationship degree, a collection of attribute similarities
 * and a boost factor into one merged similarity, with getters that report the inputs and results
 * of the most recent merge.
 */
package de.dfki.crone.similarity.merge;

import de.dfki.crone.similarity.Configurable;

import java.util.Collection;

public abstract class ClassSimilarityMerger implements Configurable {
    
    public abstract Double mergeSimilarities(double dRelationshipDegree,Collection colAttSimilarities,double dBoostFactor);
    
    public abstract Collection getLastAttSimilarities();
   
    public abstract Double getLastBoostFactor();
    
    public abstract Double getLastMergedAttSimilarity();
    
    public abstract Double getLastRelationshipDegree();
    
    public abstract Double getLastMergedSimilarity();
}
